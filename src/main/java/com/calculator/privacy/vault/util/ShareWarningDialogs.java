/*
 * Shows a warning dialog whose button labels and actions depend on isCloudSpace and spaceType, and
 * records it in currentDialog. Every button handler calls dismiss, which closes the dialog and
 * clears currentDialog only if that dialog is still the current one.
 */
package com.calculator.privacy.vault.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.view.dialog.BaseDialog;

public final class ShareWarningDialogs {

    /**
     * The most recently shown dialog, until it is dismissed. Listeners dismiss their own dialog.
     */
    static BaseDialog currentDialog;

    public static void show(final Activity activity, final boolean isCloudSpace, final int spaceType,
                            String title, String message) {
        final BaseDialog dialog = new BaseDialog(activity);

        dialog.setTitle(title);
        dialog.setMessage(message);

        // Label choice: cloud space gets the cloud label; otherwise spaceType 2 gets the device
        // label, and any other value keeps the share-album label.
        String btnText = activity.getString(R.string.share_album_warning_dialog_btn);
        if (isCloudSpace) {
            btnText = activity.getString(R.string.from_share_warning_dialog_btn_cloud_space);
        } else {
            if (spaceType == 2) {
                btnText = activity.getString(R.string.from_share_warning_dialog_btn_device_space);
            }
        }
        dialog.setPositiveButton(btnText, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // spaceType 1 closes the dialog, and the activity too when the space is not cloud.
                // spaceType 2 does the same after opening the memory card settings screen. Any
                // other value does nothing, so the dialog stays open.
                switch (spaceType) {
                    case 1:
                        dismiss(dialog);
                        if (!isCloudSpace) {
                            activity.finish();
                        }
                        break;
                    case 2:
                        dismiss(dialog);
                        activity.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
                        if (!isCloudSpace) {
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // A cancel button appears only in the cases that got a special positive label, and it also
        // finishes the activity unless the space is cloud.
        if (isCloudSpace || spaceType == 2) {
            String cancelText = activity.getString(R.string.from_share_warning_dialog_btn_cancel);
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dismiss(dialog);
                    if (!isCloudSpace) {
                        activity.finish();
                    }
                }
            };
            dialog.setNegativeButton(cancelText, cancelListener);
        }
        dialog.setCancelable(false);
        // Stored before show, so each new call replaces the reference to any earlier dialog.
        currentDialog = dialog;
        dialog.show();
    }

    public static void dismiss(BaseDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing only on a match means dismissing an older dialog leaves a newer one tracked.
        if (currentDialog == dialog) {
            currentDialog = null;
        }
    }
}
