/*
 * Drives CalculatorThemeActivity through Robolectric by clicking its key views and reading the
 * formula and result text views. The first test needs no user and checks arithmetic, chaining and
 * the two error strings. The other tests register a user with PIN 1234 through LockTestBase, then
 * check which "=" entries start AlbumMainActivity: the real PIN, the sham PIN only while the fake
 * album is on, and the real PIN with the pin prompt turned off, which finishes the calculator
 * instead. Only the second test turns on the calculator theme, so the PIN check on "=" does not
 * depend on it.
 */
package com.calculator.privacy.vault.view.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.DesCipher;
import com.calculator.privacy.vault.view.AlbumMainActivity;
import com.calculator.privacy.vault.view.BaseLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calculator disguise calculates, and "=" on the PIN unlocks. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorThemeActivityTest extends LockTestBase {

    private static CalculatorThemeActivity calculator() {
        // setup() takes the activity through create, start and resume, so the key views exist and
        // accept clicks.
        return Robolectric.buildActivity(CalculatorThemeActivity.class).setup().get();
    }

    private static void keys(Activity activity, int... ids) {
        // Clicks run in order with no pause between them, and idle is called once after the whole
        // sequence, before any assertion reads a view.
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keysCalculateAndShowErrors() {
        grantStorage();
        CalculatorThemeActivity calc = calculator();
        keys(calc, R.id.calc_1, R.id.calc_2, R.id.calc_add, R.id.calc_7, R.id.calc_equal);
        // After "=", the answer moves into the formula view: 12+7 gives "19".
        assertEquals("19", text(calc, R.id.formula));
        // An operator goes on from the result; a second operator replaces the first.
        keys(calc, R.id.calc_add, R.id.calc_mul, R.id.calc_2, R.id.calc_equal);
        // With the numbers: 19, then × in place of +, then 2, so 19×2 = 38.
        assertEquals("38", text(calc, R.id.formula));
        // A digit after "=" starts a new expression rather than extending 38; otherwise this would
        // be 380÷0, which gives ∞ rather than the NaN error.
        keys(calc, R.id.calc_0, R.id.calc_div, R.id.calc_0, R.id.calc_equal);
        assertEquals(calc.getString(R.string.error_nan), text(calc, R.id.result));
        keys(calc, R.id.calc_clear, R.id.calc_dot, R.id.calc_equal);
        // A lone "." after clear cannot be parsed, so the result view shows the syntax error
        // instead of a number.
        assertEquals(calc.getString(R.string.error_syntax), text(calc, R.id.result));
    }

    @Test
    public void realPinUnlocksAndOtherNumbersStayNumbers() {
        register("1234");
        AppPreferences.getInstance().setUseCalculateTheme(AppPreferences.getInstance().getUserName(), true);
        CalculatorThemeActivity calc = calculator();
        // 9999 is not the PIN, so "=" only calculates: nothing is started and the calculator stays
        // open.
        keys(calc, R.id.calc_9, R.id.calc_9, R.id.calc_9, R.id.calc_9, R.id.calc_equal);
        assertNull(next(calc));
        assertFalse(calc.isFinishing());
        // Because the earlier "=" ended an expression, these digits form 1234, not 99991234, and
        // match the PIN.
        keys(calc, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4, R.id.calc_equal);
        assertEquals(AlbumMainActivity.class.getName(), next(calc).getComponent().getClassName());
        assertTrue(calc.isFinishing());
    }

    @Test
    public void fakePinCountsOnlyWhileFakeVaultIsOn() {
        String user = register("1234");
        ContentValues values = new ContentValues();
        // The sham PIN is written straight into the user row, encrypted with DesCipher, and
        // matched by the name that register returned.
        values.put("shamPinCode", new DesCipher().encrypt("5678"));
        UserStore.getInstance().database.update("user_table", values, "userName=?", new String[]{user});
        CalculatorThemeActivity calc = calculator();
        // With the fake album still off, 5678 is treated as an ordinary number.
        keys(calc, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_equal);
        assertNull(next(calc));

        // The flag is turned on after the activity is built and still takes effect, so the
        // activity reads it when "=" is pressed.
        AppPreferences.getInstance().setFakeAlbumOpen(user, true);
        keys(calc, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_equal);
        assertEquals(AlbumMainActivity.class.getName(), next(calc).getComponent().getClassName());
        // After the sham PIN opens the album, the preference records that the real PIN was not
        // used.
        assertFalse(AppPreferences.getInstance().isRealPin(user));
    }

    @Test
    public void relockFinishesToRevealTheVault() {
        register("1234");
        // The flag is static and is cleared before the activity is built; the real PIN then
        // finishes the calculator without starting anything and sets the flag back to true.
        BaseLockActivity.pinPromptEnabled = false;
        CalculatorThemeActivity calc = calculator();
        keys(calc, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4, R.id.calc_equal);
        assertNull(next(calc));
        assertTrue(calc.isFinishing());
        assertTrue(BaseLockActivity.pinPromptEnabled);
    }
}
