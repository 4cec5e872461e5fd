/*
 * Checks the PIN screen's rules through its keypad, using the typing and registration helpers of
 * LockTestBase. A new user's PIN must be confirmed by the same digits, a short or wrong PIN is
 * refused with red, shaking dots, and errors are counted. A vault screen started with no other
 * screen running re-prompts for the PIN. The last test checks that each account gets its own
 * 16-byte key, and that VaultFiles stores an imported file in a changed form and decrypts it back
 * to the original bytes.
 */
package com.calculator.privacy.vault.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.VaultFiles;
import com.calculator.privacy.vault.view.BaseLockActivity;
import com.calculator.privacy.vault.view.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** PIN creation rules, unlock, wrong PIN and re-lock. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest extends LockTestBase {

    /** Confirms the typed digits; the dots turn red and shake, then the entry is cleared. */
    private static void confirmRefused(PinCodeActivity pin) {
        // Refusal is checked in order: the dots are still shown, the first is red, an animation
        // runs, and after a one-second idle the dots are gone.
        pin.findViewById(R.id.item_confirm).performClick();
        LinearLayout dots = pin.findViewById(R.id.pin_code_dot_layout);
        assertTrue(dots.getChildCount() > 0);
        assertEquals(R.drawable.pin_code_dot_red,
                shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertNotNull(dots.getAnimation());
        idle();
        assertEquals(0, dots.getChildCount());
    }

    @Test
    public void differentConfirmationStartsOver() {
        // No user is registered, so the screen is in set-PIN mode.
        grantStorage();
        PinCodeActivity pin = pinScreen();
        type(pin, "1234", true);
        type(pin, "5678", true);
        assertEquals(pin.getString(R.string.pin_code_different_error), hint(pin));
        assertNull(next(pin));
        // A mismatched confirmation neither opens the vault nor logs in.
        assertFalse(AppPreferences.getInstance().isLogin());
    }

    @Test
    public void tooShortPinIsRefused() {
        grantStorage();
        PinCodeActivity pin = pinScreen();
        // Two digits are typed without confirming; confirmRefused taps confirm and expects the
        // short entry to be refused.
        type(pin, "12", false);
        confirmRefused(pin);
        // After the refusal the hint is back to the plain prompt.
        assertEquals(pin.getString(R.string.enter_pin_code), hint(pin));
        assertNull(next(pin));
    }

    @Test
    public void wrongPinShakesAndCountsTheError() {
        register("1234");
        PinCodeActivity pin = pinScreen();
        type(pin, "9999", false);
        confirmRefused(pin);
        assertNull(next(pin));
        // One wrong PIN counts one error.
        assertEquals(1, AppPreferences.getInstance().getPinCodeErrorCount());
    }

    @Test
    public void vaultScreenRelocksAndRightPinReturnsToIt() {
        register("1234");
        // Every vault screen has stopped: the app comes back from the background.
        BaseLockActivity.startedCount = 0;
        // With no vault screen counted as started, creating SettingActivity starts the PIN screen.
        SettingActivity locked = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        Intent lock = next(locked);
        assertEquals(PinCodeActivity.class.getName(), lock.getComponent().getClassName());
        // Prompting turns the flag off, so the screens that follow do not prompt again.
        assertFalse(BaseLockActivity.pinPromptEnabled);

        PinCodeActivity pin = pinScreen(lock);
        // The right PIN is accepted without the confirm key; the PIN screen finishes and starts
        // nothing, so the settings screen underneath is shown again.
        type(pin, "1234", false);
        assertNull(next(pin));
        assertTrue(pin.isFinishing());
        assertFalse(locked.isFinishing());
    }

    @Test
    public void signUpGivesTheAccountItsOwnKeyWhichEncryptsItsFiles() throws Exception {
        String user = register("1234");
        String key = UserStore.getInstance().queryUser(user).encryKey;
        assertNotEquals("Key", key);
        // Sixteen bytes in the platform's default charset.
        assertEquals(16, key.getBytes().length);

        // A photo imported as FileHider imports it: into the account's upload folder.
        byte[] photo = "the bytes of a photo".getBytes();
        File source = new File(app.getExternalCacheDir(), "a.png");
        Files.write(source.toPath(), photo);
        File folder = VaultFiles.resolveFile(user, "uuid-1");
        // Imports the source into the parent of the uuid's folder under the user's upload path;
        // the other arguments are passed as the file list's import passes them.
        assertTrue(VaultFiles.importMedia(source.getPath(), false, folder.getParent(), "uuid-1",
                1L, true, "album", null));
        // The stored org file does not hold the plain bytes.
        assertNotEquals(new String(photo), new String(Files.readAllBytes(new File(folder, "org").toPath())));
        HideFileBean item = VaultFiles.listItemsInDir(user, folder.getParent()).get(0);
        assertEquals("a.png", item.originalName);
        File out = new File(app.getExternalCacheDir(), "out.png");
        // Decrypting the listed item into out.png must give back exactly the photo's bytes.
        assertTrue(VaultFiles.decryptMedia(item, out, null));
        assertArrayEquals(photo, Files.readAllBytes(out.toPath()));
    }
}
