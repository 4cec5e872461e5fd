/*
 * Builds a short Snackbar with the fixed fl_no_album_move_remind message and alert colours from
 * resources for its background and text. It does not show the Snackbar; the caller must call
 * show().
 */
package com.calculator.privacy.vault.view;

import android.view.View;
import android.widget.TextView;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.google.android.material.snackbar.Snackbar;

public final class SnackbarHelper {

    /**
     * make an alert snackbar
     * @param view target view
     * @return snackbar
     */
    public static Snackbar makeAlertSnackbar(View view){
        Snackbar snackbar = Snackbar.make(view, R.string.fl_no_album_move_remind, Snackbar.LENGTH_SHORT);
        // Colours are read from the application's resources, so the calling view's theme does not
        // affect them.
        int color = CalculatorApplication.getInstance().getResources().getColor(R.color.snack_alert_background_color);
        View view1 = snackbar == null ? null : snackbar.getView();
        if (view1 != null) {
            view1.setBackgroundColor(color);
        }
        int messageColor = CalculatorApplication.getInstance().getResources().getColor(R.color.snack_alert_message_color);
        ((TextView)(snackbar.getView().findViewById(R.id.snackbar_text))).setTextColor(messageColor);
        return snackbar;
    }

}
