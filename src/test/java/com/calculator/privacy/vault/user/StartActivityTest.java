/*
 * Drives the start screen and the PIN screen through their launch paths on Robolectric. With no
 * user stored, StartActivity shows sign-up and a privacy link. Sign-up asks for storage, then the
 * PIN screen takes a PIN twice, stores it encrypted with a default album and opens the album list.
 * With a user registered, the start screen finishes at once and hands over to the PIN screen, and
 * back on either screen goes home.
 */
package com.calculator.privacy.vault.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.user.view.StartActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.DesCipher;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.view.AlbumMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen: first start, sign-up, next start and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends LockTestBase {

    @Test
    public void freshInstallShowsSignUpAndPolicyLinkOpensPrivacyPage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_sign_up).getVisibility());
        TextView policy = start.findViewById(R.id.start_app_privacy_policy_text);
        // Exactly one clickable span is expected, and the next check pins its range to the privacy
        // clause string, so only that phrase acts as the link, not the whole sentence.
        ClickableSpan[] spans = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        Spanned text = (Spanned) policy.getText();
        assertEquals(start.getString(R.string.privacy_clause),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Calling onClick on the span takes the place of a tap, and the activity must answer by
        // starting a view intent for the privacy page.
        spans[0].onClick(policy);
        Intent browser = next(start);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vaultapp.example/privacy", browser.getDataString());
    }

    @Test
    public void signUpAsksStorageThenSetsPinAndOpensAlbums() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_sign_up).performClick();
        // This request code is the one passed back into onRequestPermissionsResult below.
        assertEquals(101, shadowOf(start).getLastRequestedPermission().requestCode);
        // Granting on the shadow before the result is delivered means any permission check the
        // activity makes afterwards also finds both permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        PinCodeActivity pin = pinScreen(next(start));
        // The hint moves from the set prompt to the confirm prompt after the first entry, so
        // sign-up needs the same digits typed twice.
        assertEquals(pin.getString(R.string.set_pin_code_hint), hint(pin));
        type(pin, "1234", true);
        assertEquals(pin.getString(R.string.confirm_pin_code), hint(pin));
        type(pin, "1234", true);

        assertEquals(AlbumMainActivity.class.getName(), next(pin).getComponent().getClassName());
        String user = AppPreferences.getInstance().getUserName();
        // Comparing against a fresh DesCipher encryption of the same digits relies on the cipher
        // giving equal output for equal input.
        assertEquals(new DesCipher().encrypt("1234"), UserStore.getInstance().queryUser(user).realPinCode);
        assertTrue(HiddenFileDatabase.getInstance().isAlbumExists(user, pin.getString(R.string.album_default_name)));
    }

    @Test
    public void nextStartGoesToPinScreenWhereThePinUnlocksAsItIsTyped() {
        register("1234");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With a user stored, the start screen finishes during setup instead of showing sign-up.
        assertTrue(start.isFinishing());
        PinCodeActivity pin = pinScreen(next(start));
        // Typed with false where sign-up used true; reaching the album screen with no further step
        // is what the test name calls unlocking as it is typed.
        type(pin, "1234", false);
        assertEquals(AlbumMainActivity.class.getName(), next(pin).getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void backOnStartAndPinScreenGoesHome() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Only a key-down is sent, so both screens must react on ACTION_DOWN without waiting for a
        // key-up.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next(start).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(start.isFinishing());

        grantStorage();
        PinCodeActivity pin = pinScreen();
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next(pin).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(pin.isFinishing());
    }
}
