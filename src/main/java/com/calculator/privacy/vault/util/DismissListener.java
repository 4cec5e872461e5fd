/*
 * Handles the cancel button of the storage permission dialog. It closes the shared dialog and
 * then, depending on the exact activity class, ends that activity, showing a toast first for
 * FromShareActivity.
 */
package com.calculator.privacy.vault.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.view.FromShareActivity;
import com.calculator.privacy.vault.view.theme.CalculatorThemeActivity;

final class DismissListener implements View.OnClickListener {
    final Activity activity;

    DismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PermissionUtils.permissionDialog.dismiss();
        // Classes are compared exactly, so subclasses and any other activity stay open with only
        // the dialog closed.
        if (activity.getClass() == PinCodeActivity.class) {
            activity.finish();
        } else if (activity.getClass() == FromShareActivity.class) {
            Toast.makeText(activity, R.string.from_share_failed_no_permission, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if (activity.getClass() == CalculatorThemeActivity.class) {
            activity.finish();
        }
    }
}
