/*
 * Opens KeyboardThemeActivity, a two-page ViewPager picker in which page 0 is the classic keypad
 * and page 1 is the calculator. The test checks that each page's use button writes the per-user
 * calculator-theme preference and shows its toast. A second picker built afterwards must open on
 * the page for the saved choice, so the picker reads the preference when it is created.
 */
package com.calculator.privacy.vault.view.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.view.BaseLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pretend-mode picker opens on the theme in use and switches it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeActivityTest extends LockTestBase {

    private static KeyboardThemeActivity picker() {
        KeyboardThemeActivity picker = Robolectric.buildActivity(KeyboardThemeActivity.class).setup().get();
        // idle runs after setup, before any caller reads the pager.
        idle();
        return picker;
    }

    @Test
    public void pickerSwitchesBetweenKeypadAndCalculator() {
        String user = register("1234");
        BaseLockActivity.startedCount = 1;
        // The per-user allowance key is written straight through the editor, and commit() stores
        // it synchronously before the picker is built.
        AppPreferences.getInstance().mEditor.putBoolean(user + "_isUseCalculateThemeAllowed", true).commit();
        KeyboardThemeActivity picker = picker();
        ViewPager pager = picker.findViewById(R.id.viewPager);
        // A new user has no calculator theme yet, so the picker opens on the keypad page.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        picker.findViewById(R.id.btn_keyboard_calculate_use).performClick();
        assertEquals(picker.getString(R.string.calculate_keyboard_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.getInstance().isUseCalculateTheme(user));
        // The calculator page's selection mark appears at once, without rebuilding the picker.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.calculator_select).getVisibility());

        KeyboardThemeActivity again = picker();
        // The new picker reads the saved choice and opens on the calculator page.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, again.findViewById(R.id.right_indicator).getVisibility());
        ((ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(0);
        again.findViewById(R.id.btn_keyboard_normal_use).performClick();
        assertEquals(again.getString(R.string.classic_keyboard_toast), ShadowToast.getTextOfLatestToast());
        // The keypad page's button clears the preference again.
        assertFalse(AppPreferences.getInstance().isUseCalculateTheme(user));
    }
}
