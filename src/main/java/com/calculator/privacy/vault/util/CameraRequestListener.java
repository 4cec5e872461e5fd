/*
 * Handles the positive button of the camera permission dialog by closing it and opening the
 * permission settings screen for the activity.
 */
package com.calculator.privacy.vault.util;

import android.app.Activity;
import android.view.View;

final class CameraRequestListener implements View.OnClickListener {
    final Activity activity;
    final int requestCode;

    CameraRequestListener(Activity activity) {
        this.activity = activity;
        // Matches the 301 that requestCameraPermission passes to the system request.
        this.requestCode = 301;
    }

    @Override
    public final void onClick(View view) {
        PermissionUtils.permissionDialog.dismiss();
        PermissionUtils.openPermissionSettings(activity, requestCode);
    }
}
