/*
 * Handles the negative button of the camera permission dialog: it closes the shared dialog held by
 * PermissionUtils and turns the detect switch in the given activity back off.
 */
package com.calculator.privacy.vault.util;

import android.app.Activity;
import android.view.View;

import com.calculator.privacy.vault.R;

final class CameraCancelListener implements View.OnClickListener {
    final Activity activity;

    CameraCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PermissionUtils.permissionDialog.dismiss();
        // reset detect switch
        final SlideSwitch detectSwitch = (SlideSwitch) activity.findViewById(R.id.detect_switch);
        detectSwitch.setState(false);
    }
}
