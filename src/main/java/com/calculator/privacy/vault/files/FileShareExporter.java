/*
 * Shares hidden images like FileShareCopier, but writes each decrypted copy to a path from
 * VaultFiles.getShareFilePath. It works on a new thread and reports to the ShareListener through
 * the application handler. A selection containing any video is cancelled before any decrypt. Items
 * are processed in order, and the first one that fails to get a path or to decrypt ends the loop
 * with status 2 after the copies made so far are deleted. Cancellation instead deletes those
 * copies and posts onFailed.
 */
package com.calculator.privacy.vault.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.ShareUtils;
import com.calculator.privacy.vault.util.VaultFiles;

import java.io.File;
import java.util.ArrayList;

public final class FileShareExporter implements DialogPresenter {

    @Override
    public void shareFiles(final Context context, final CharSequence title, final ArrayList<HideFileBean> items,
                           final ShareListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any video in the selection aborts the whole share.
                for (HideFileBean item : items) {
                    if (item.isVideo) {
                        CalculatorApplication.getInstance().handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancelled();
                            }
                        });
                        return;
                    }
                }
                final ArrayList<Uri> shareUris = new ArrayList<>();
                final ShareState shareState = new ShareState();

                // Progress is counted only after an item passes the status check, so with 4 items
                // where the third fails the listener sees 0/4, 1/4, 2/4 and then onFinished.
                reportProgress(0, items.size(), listener);
                int progress = 0;
                for (HideFileBean item : items) {
                    // Cancellation is checked before each item as well as after a failed decrypt.
                    if (listener.isCancelled()) {
                        deleteFiles(shareState);
                        reportFailure(listener);
                        return;
                    }
                    String fileName = item.originalName;

                    String path = VaultFiles.getShareFilePath(CalculatorApplication.getInstance(), fileName);
                    // A null path from getShareFilePath is handled like a failed decrypt and sets
                    // status 2.
                    if (path != null) {
                        File newFile = new File(path);
                        // Unlike the copier, a successful decrypt is recorded without checking
                        // that the file exists.
                        if (VaultFiles.decryptMedia(item, newFile, listener)) {
                            shareState.items.add(item);
                            shareState.files.add(newFile);
                            Uri mediaUri;
                            // API 24 and later get a FileProvider content Uri; older versions fall
                            // back to a file Uri.
                            if (Build.VERSION.SDK_INT >= 24) {
                                mediaUri = FileProvider.getUriForFile(context, "com.calculator.privacy.vault.fileprovider", newFile);
                            } else {
                                mediaUri = Uri.fromFile(newFile);
                            }
                            shareUris.add(mediaUri);
                        } else if (listener.isCancelled()) {
                            deleteFiles(shareState);
                            reportFailure(listener);
                            return;
                        } else {
                            shareState.status = 2;
                        }
                    } else {
                        shareState.status = 2;
                    }
                    // Status stays 0 until a failure, so this check ends the loop on the first
                    // failed item; Uris added earlier remain for the intent.
                    if (shareState.status != 0) {
                        deleteFiles(shareState);
                        break;
                    }
                    progress++;
                    reportProgress(progress, items.size(), listener);
                }
                // A null intent is passed when no item produced a Uri.
                final Intent intent = shareUris.size() > 0 ? ShareUtils.createShareImageIntent(title, shareUris) : null;
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(intent, shareState.status);
                    }
                });
            }
        }).start();
    }

    /**
     * Copies are removed with File.delete, which removes only plain files or empty directories.
     */
    static void deleteFiles(ShareState shareState) {
        for (File file : shareState.files) {
            file.delete();
        }
    }

    final void reportProgress(final int count, final int total, final ShareListener listener) {
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(count, total);
            }
        });
    }

    final void reportFailure(final ShareListener listener) {
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed();
            }
        });
    }
}
