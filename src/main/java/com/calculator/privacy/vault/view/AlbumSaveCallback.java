/*
 * Connects the album saver's reports to the activity's UI. onItemRemoved opens a progress dialog
 * with a Cancel button before the save starts, and onItemRangeChanged updates it. onItemsInserted
 * closes it after a one-second delay and reports the result, and onRefresh ends a save with a
 * cancel message. State lives on the AlbumMainActivity fields isSaving, isSaveCancelled,
 * savingTotal, progressDialog and errorDialog, which the activity's onStop also uses. isCancelled
 * is how the saver polls for a cancel request.
 */
package com.calculator.privacy.vault.view;

import android.os.Handler;
import android.view.View;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.presenter.AdapterCallback;
import com.calculator.privacy.vault.view.dialog.BaseDialog;
import com.calculator.privacy.vault.view.dialog.HorizontalProgressDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

final class AlbumSaveCallback implements AdapterCallback {
    private final AlbumMainActivity activity;
    public AlbumSaveCallback(AlbumMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onRefresh() {
        activity.isSaving = false;
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        Snackbar.make(activity.rootView, activity.getString(R.string.fl_save_to_phone_cancel), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onItemRemoved(final int size) {
        // Clears a cancel flag left by an earlier save before marking the new one as running; size
        // is the selected album count and is the first maximum.
        activity.isSaveCancelled = false;
        activity.isSaving = true;
        activity.progressDialog = new HorizontalProgressDialog(activity);
        activity.progressDialog.setRemindText(activity.getResources().getString(R.string.album_saving, 0, size));
        activity.progressDialog.setProgress(0);
        activity.progressDialog.setMax(size);
        activity.progressDialog.setCancelable(false);
        // Cancel only sets the flag and closes the dialog; the save stops when the saver next
        // polls isCancelled.
        activity.progressDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.isSaveCancelled = true;
                activity.progressDialog.dismiss();
            }
        });
        activity.progressDialog.show();
    }

    @Override
    public void onItemRangeChanged(final int progress, final int total) {
        new StringBuilder()
                .append(" save onProgress() progress =  ")
                .append(progress)
                .append(" total = ")
                .append(total);
        // The saver's total can differ from the opening maximum; for example, a report with total
        // 40 after the dialog opened at 3 resets the maximum to 40 and stores it for the success
        // message.
        if (total != activity.savingTotal) {
            activity.savingTotal = total;
            if(activity.progressDialog != null) {
                activity.progressDialog.setMax(activity.savingTotal);
            }
        }
        if(activity.progressDialog != null) {
            activity.progressDialog.setProgress(progress);
            activity.progressDialog.setRemindText(activity.getResources().getString(R.string.album_saving, progress, total));
        }
    }

    @Override
    public void onItemsInserted(final ArrayList<HideFileBean> list, final int result) {
        activity.isSaving = false;
        // Progress jumps to the returned list's size (0 for null) before the one-second pause.
        activity.progressDialog.setProgress(list != null ? list.size() : 0);
        // Wait one second before closing the progress dialog
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Result codes other than 0 and 2 show no message. With any code, selection mode
                // ends and the action bar closes afterwards.
                activity.progressDialog.dismiss();
                switch (result) {
                    case 0:
                        // success
                        Snackbar.make(activity.rootView, activity.getString(R.string.fl_save_to_phone_success, activity.savingTotal), Snackbar.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // local error
                        int failSize = list != null ? list.size() : 0;
                        String content = activity.getString(R.string.fl_save_to_phone_local_error, failSize);
                        // The error dialog is created once and later reused with a new message.
                        if(activity.errorDialog != null) {
                            activity.errorDialog.setMessage(content);
                        } else {
                            activity.errorDialog = new BaseDialog(activity)
                                    .setMessage(content)
                                    .setCancelableOnTouchOutside(true)
                                    .setPositiveButton(1, R.string.know, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.errorDialog.dismiss();
                                        }
                                    });
                        }
                        activity.errorDialog.show();
                        break;
                }
                activity.isSelecting = false;
                activity.adapter.setSelectMode(activity.isSelecting);
                activity.adapter.clearSelection();
                if (activity.actionMode != null) {
                    activity.actionMode.finish();
                }
                activity.updateRipple();
            }
        }, 1000);
    }

    @Override
    public boolean isCancelled() {
        return activity.isSaveCancelled;
    }
}
