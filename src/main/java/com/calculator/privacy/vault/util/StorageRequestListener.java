/*
 * Handles the positive button of the storage permission dialog: it closes the shared dialog and
 * opens the permission settings screen under the request code the dialog was built with.
 */
package com.calculator.privacy.vault.util;

import android.app.Activity;
import android.view.View;

final class StorageRequestListener implements View.OnClickListener {
    final Activity activity;
    final int requestCode;

    StorageRequestListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View view) {
        PermissionUtils.permissionDialog.dismiss();
        PermissionUtils.openPermissionSettings(activity, requestCode);
    }
}
