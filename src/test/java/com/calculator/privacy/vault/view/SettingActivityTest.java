/*
 * Walks the settings flows end to end: SettingActivity clicks start PinCodeActivity screens, and
 * base-class helpers type PINs and read the hint and the next started intent. Changing the PIN
 * asks for the old PIN, then the new one twice. Afterwards only the new PIN leads to
 * AlbumMainActivity. The shuffled keypad is switched by a setting that first asks for PIN
 * confirmation, and keys are still pressed by their labels. Fingerprint tests set up
 * ShadowFingerprintManager with hardware present and either one or zero enrolled fingerprints
 * before registering.
 */
package com.calculator.privacy.vault.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.HashSet;
import java.util.Set;

/** Change PIN, shuffled keypad and fingerprint unlock from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends LockTestBase {

    private static SettingActivity settings() {
        // A new, fully set up settings screen on every call.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void changePinReplacesTheOldOne() {
        register("1234");
        SettingActivity settings = settings();
        settings.findViewById(R.id.change_pin).performClick();
        // The change-PIN click starts a PIN screen in change mode, opened here from the intent
        // that settings started.
        PinCodeActivity pin = pinScreen(next(settings));
        assertEquals(pin.getString(R.string.please_enter_old_pin), hint(pin));
        type(pin, "1234", true);
        assertEquals(pin.getString(R.string.please_enter_new_pin), hint(pin));
        type(pin, "5678", true);
        // The new PIN is typed a second time to confirm it, and the screen then finishes.
        type(pin, "5678", true);
        assertTrue(pin.isFinishing());

        // A fresh PIN screen with no extras is the normal unlock; the old PIN no longer starts
        // anything.
        PinCodeActivity oldPin = pinScreen();
        type(oldPin, "1234", true);
        assertNull(next(oldPin));
        PinCodeActivity newPin = pinScreen();
        type(newPin, "5678", false);
        assertEquals(AlbumMainActivity.class.getName(), next(newPin).getComponent().getClassName());
    }

    @Test
    public void wrongOldPinIsRefused() {
        register("1234");
        // The isChangePin extra opens change mode directly, without going through settings.
        Intent intent = new Intent(app, PinCodeActivity.class).putExtra("isChangePin", true);
        PinCodeActivity pin = pinScreen(intent);
        type(pin, "4321", true);
        assertEquals(pin.getString(R.string.old_pin_error), hint(pin));
    }

    @Test
    public void shuffledKeypadConfirmsPinAndStillUnlocksByLabels() {
        String user = register("1234");
        SettingActivity settings = settings();
        // The red point is a reminder that goes away once the setting has been touched, and the
        // same click turns the shuffle on.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.random_pin_red_point).getVisibility());
        settings.findViewById(R.id.random_pin_setting).performClick();
        assertTrue(AppPreferences.getInstance().isRandomPinSettingOpen(user));
        assertFalse(AppPreferences.getInstance().isShowRemindRandomPinSetting(user));
        assertEquals(View.GONE, settings.findViewById(R.id.random_pin_red_point).getVisibility());

        // Turning the shuffle on asks for the PIN first; the right PIN finishes that screen
        // without starting another one.
        PinCodeActivity confirm = pinScreen(next(settings));
        type(confirm, "1234", false);
        assertTrue(confirm.isFinishing());
        assertNull(next(confirm));

        PinCodeActivity pin = pinScreen();
        Set<String> labels = new HashSet<>();
        for (int label : LABELS) {
            labels.add(((TextView) pin.findViewById(label)).getText().toString());
        }
        // Ten different labels on the ten keys mean every digit is present in some order; typing
        // by label must still unlock.
        assertEquals(10, labels.size());
        type(pin, "1234", false);
        assertEquals(AlbumMainActivity.class.getName(), next(pin).getComponent().getClassName());

        // A second click turns the shuffle off, and then key i shows the digit i again.
        settings.findViewById(R.id.random_pin_setting).performClick();
        assertFalse(AppPreferences.getInstance().isRandomPinSettingOpen(user));
        PinCodeActivity ordered = pinScreen();
        for (int i = 0; i < 10; i++) {
            assertEquals(String.valueOf(i), ((TextView) ordered.findViewById(LABELS[i])).getText().toString());
        }
    }

    private void fingerprintHardware(boolean enrolled) {
        // The feature flag, the hardware flag and the number of enrolled fingerprints are all set,
        // so any of these checks in the app sees fingerprint support.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprintShadow().setIsHardwareDetected(true);
        fingerprintShadow().setDefaultFingerprints(enrolled ? 1 : 0);
    }

    private ShadowFingerprintManager fingerprintShadow() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    @Test
    public void fingerprintSwitchedOnUnlocksTheVault() {
        fingerprintHardware(true);
        String user = register("1234");
        SettingActivity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.finger_print_red_point).getVisibility());
        settings.findViewById(R.id.finger_print_settings).performClick();
        // Accepts the dialog that the switch click opened; the switch is then on and its reminder
        // point is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertTrue(AppPreferences.getInstance().isPrintFingerOpen(user));
        assertEquals(View.GONE, settings.findViewById(R.id.finger_print_red_point).getVisibility());

        PinCodeActivity pin = pinScreen();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.fingerprint_remind_text).getVisibility());
        // Sends a success to the pending authentication callback, and idle() then runs the
        // main-thread work it posted.
        fingerprintShadow().authenticationSucceeds();
        idle();
        assertEquals(AlbumMainActivity.class.getName(), next(pin).getComponent().getClassName());
    }

    @Test
    public void fingerprintIsNotHeardWhenSwitchedOffOrWhileConfirmingShuffledKeypad() {
        fingerprintHardware(true);
        String user = register("1234");
        pinScreen();
        // The shadow throws IllegalStateException when no authentication is pending. This shows
        // the PIN screen is not listening while fingerprint is off, and also not listening in
        // isSetRandomPin mode after fingerprint has been turned on.
        assertThrows(IllegalStateException.class, () -> fingerprintShadow().authenticationSucceeds());
        AppPreferences.getInstance().setPrintFingerOpen(user, true);
        pinScreen(new Intent(app, PinCodeActivity.class).putExtra("isSetRandomPin", true));
        assertThrows(IllegalStateException.class, () -> fingerprintShadow().authenticationSucceeds());
    }

    @Test
    public void fingerprintWithoutEnrolledFingerOffersSystemSettings() {
        fingerprintHardware(false);
        String user = register("1234");
        SettingActivity settings = settings();
        settings.findViewById(R.id.finger_print_settings).performClick();
        // With no enrolled fingerprint, accepting leaves the switch off; a second dialog follows
        // whose confirm opens the system Settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertFalse(AppPreferences.getInstance().isPrintFingerOpen(user));
        assertFalse(settings.fingerPrintSwitch.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertEquals(Settings.ACTION_SETTINGS, next(settings).getAction());
    }
}
