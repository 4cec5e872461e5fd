/*
 * Builds and shows a rate-us popup whose body text depends on which guide triggered it. It records
 * in preferences that this guide's popup appeared and how many times popups have appeared in
 * total. The dialog is kept in a static field shared with the two button handlers. Each handler
 * cancels it and clears the field, and the confirm button also opens the rating page and records
 * the click.
 */
package com.calculator.privacy.vault.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calculator.privacy.vault.R;

public final class RateUsDialog {
    /**
     * Null while no popup is open; both handlers check it, so a second tap after cancel does
     * nothing.
     */
    static AlertDialog dialog;

    public static void showRateUsDialog(final Context context, int whichGuide) {
        if (context == null) return;
        dialog = (new AlertDialog.Builder(context)).create();
        if (dialog == null) return;

        dialog.setCanceledOnTouchOutside(false);
        // Shown before the window is customised; the layout set on the window afterwards replaces
        // the dialog's own content.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.gravity = Gravity.CENTER;
        // Dims what lies behind the popup to 45 percent, and the transparent background set below
        // lets the layout draw its own shape.
        layoutParams.dimAmount = 0.45f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.rate_us);

        TextView title = (TextView) window.findViewById(R.id.rate_us_dialog_title);
        TextView body = (TextView) window.findViewById(R.id.rate_us_dialog_body);

        AppPreferences appPreferences;
        // Guides 2, 3 and 4 each set their own shown flag; any other value, such as 0 or 1, gets
        // the general text and flag.
        switch (whichGuide) {
            case 2:
                body.setText(context.getString(R.string.rate_us_dialog_calculator_theme_guide_body));
                appPreferences = AppPreferences.getInstance();
                if (appPreferences.mEditor != null) {
                    appPreferences.mEditor.putBoolean("isCalculatorThemeGuidedRateUsDialogPoppedUp", true);
                    appPreferences.mEditor.commit();
                }
                break;
            case 3:
                body.setText(context.getString(R.string.rate_us_dialog_fake_vault_guide_body));
                appPreferences = AppPreferences.getInstance();
                if (appPreferences.mEditor != null) {
                    appPreferences.mEditor.putBoolean("isFakeVaultGuidedRateUsDialogPoppedUp", true);
                    appPreferences.mEditor.commit();
                }
                break;
            case 4:
                body.setText(context.getString(R.string.rate_us_dialog_break_in_alert_guide_body));
                appPreferences = AppPreferences.getInstance();
                if (appPreferences.mEditor != null) {
                    appPreferences.mEditor.putBoolean("isBreakInAlertGuidedRateUsDialogPoppedUp", true);
                    appPreferences.mEditor.commit();
                }
                break;
            default:
                body.setText(context.getString(R.string.rate_us_dialog_general_guide_body));
                AppPreferences.getInstance().setGeneralGuidedRateUsDialogPoppedUp();
                break;
        }

        // Read, then written back plus one, so a count of 2 becomes 3; if the editor is missing
        // the count is not stored.
        int popUpTimes = AppPreferences.getInstance().getRateUsDialogPoppedUpTimes();
        AppPreferences countPreferences = AppPreferences.getInstance();
        if (countPreferences.mEditor != null) {
            countPreferences.mEditor.putInt("RateUsDialogPoppedUpTimes", popUpTimes + 1);
            countPreferences.mEditor.commit();
        }

        Button okSureButton = (Button) window.findViewById(R.id.rate_us_dialog_ok_sure);
        okSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                    // The dialog is cancelled and the field cleared before the page opens, and the
                    // click flag is stored afterwards.
                    UrlOpener.openRatingPage(context);
                    AppPreferences clickPreferences = AppPreferences.getInstance();
                    if (clickPreferences.mEditor != null) {
                        clickPreferences.mEditor.putBoolean("isRateUsDialogClicked", true);
                        clickPreferences.mEditor.commit();
                    }
                }
            }
        });

        Button noThanksButton = (Button) window.findViewById(R.id.rate_us_dialog_no_thanks);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
    }
}
