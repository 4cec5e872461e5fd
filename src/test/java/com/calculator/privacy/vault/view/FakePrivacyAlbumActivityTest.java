/*
 * Covers the fake PIN that opens a decoy vault. switchOn opens FakePrivacyAlbumActivity, taps its
 * switch and returns the PIN screen it starts. The tests set a fake PIN twice and unlock with it,
 * switch the fake vault off and expect the fake PIN to fail, and check that a fake PIN which is a
 * prefix or an extension of the real one is refused.
 */
package com.calculator.privacy.vault.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fake PIN is set up from the fake-vault screen and opens the decoy vault. */
@RunWith(RobolectricTestRunner.class)
public class FakePrivacyAlbumActivityTest extends LockTestBase {

    /**
     * Kept in a field so a test can tap the switch again after the PIN is set.
     */
    private FakePrivacyAlbumActivity fakeVault;

    /** Turns the fake vault on and returns the PIN screen it opens. */
    private PinCodeActivity switchOn() {
        fakeVault = Robolectric.buildActivity(FakePrivacyAlbumActivity.class).setup().get();
        fakeVault.findViewById(R.id.fake_album_setting).performClick();
        return pinScreen(next(fakeVault));
    }

    @Test
    public void fakePinIsSetAndOpensTheDecoyVault() {
        String user = register("1234");
        PinCodeActivity setup = switchOn();
        assertEquals(setup.getString(R.string.please_enter_sham_pin), hint(setup));
        type(setup, "777", true);
        // The same digits a second time confirm the fake PIN, and the setup screen then finishes.
        type(setup, "777", true);
        assertTrue(setup.isFinishing());
        assertTrue(AppPreferences.getInstance().isShamPinSet(user));
        // The fake PIN is stored encrypted with the same cipher as the real one.
        assertEquals(new DesCipher().encrypt("777"), UserStore.getInstance().getShamPin());

        PinCodeActivity pin = pinScreen();
        type(pin, "777", false);
        assertEquals(AlbumMainActivity.class.getName(), next(pin).getComponent().getClassName());
        // Unlocking with the fake PIN leaves the real-PIN flag unset for this user.
        assertFalse(AppPreferences.getInstance().isRealPin(user));
    }

    @Test
    public void fakeVaultSwitchedOffNoLongerOpens() {
        String user = register("1234");
        PinCodeActivity setup = switchOn();
        type(setup, "777", true);
        type(setup, "777", true);
        // A second tap turns the fake vault off.
        fakeVault.findViewById(R.id.fake_album_setting).performClick();
        assertFalse(AppPreferences.getInstance().isFakeAlbumOpen(user));

        PinCodeActivity pin = pinScreen();
        type(pin, "777", true);
        // With the vault off, the fake PIN starts nothing and counts as one wrong entry.
        assertNull(next(pin));
        assertEquals(1, AppPreferences.getInstance().getPinCodeErrorCount());
    }

    @Test
    public void fakePinAlikeTheRealPinIsRefused() {
        register("1234");
        PinCodeActivity prefix = switchOn();
        // 123 is a prefix of the real PIN 1234, and it is refused.
        type(prefix, "123", true);
        assertEquals(prefix.getString(R.string.sham_pin_and_real_pin_not_alike), hint(prefix));

        PinCodeActivity extended = pinScreen(new Intent(app, PinCodeActivity.class));
        // 12345 extends the real PIN and is refused the same way, so likeness is checked in both
        // directions.
        type(extended, "12345", true);
        assertEquals(extended.getString(R.string.sham_pin_and_real_pin_not_alike), hint(extended));
    }
}
