/*
 * Prepares hidden images for sharing. On a new thread it decrypts each selected item into the
 * restore directory, turns each result into a shareable Uri and builds a share intent from them.
 * Progress, cancellation and the result go to the ShareListener through the application handler.
 * ShareState tracks the decrypted files so they can be deleted when a share is cancelled or stops
 * on an error. A selection containing any video is refused before anything is decrypted.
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

public final class FileShareCopier implements DialogPresenter {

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

                // Progress starts at 0 of the item count; with 3 items the listener sees 0/3, then
                // 1/3, 2/3 and 3/3 as each decrypt succeeds.
                reportProgress(0, items.size(), listener);
                int progress = 0;
                for (HideFileBean item : items) {
                    // Cancellation is checked before each item; files already decrypted are
                    // removed and onFailed is posted instead of onFinished.
                    if (listener.isCancelled()) {
                        deleteFiles(shareState);
                        reportFailure(listener);
                        return;
                    }
                    String fileName = item.originalName;
                    File newFile = new File(VaultFiles.getRestoreDir(fileName));
                    if (VaultFiles.decryptMedia(item, newFile, listener)) {
                        // A decrypt reported as successful that left no file still counts toward
                        // progress but adds no Uri.
                        if (newFile.exists()) {
                            shareState.items.add(item);
                            shareState.files.add(newFile);
                            Uri mediaUri;
                            // From API 24 a content Uri from the FileProvider authority is used,
                            // since file Uris handed to other apps are rejected there.
                            if (Build.VERSION.SDK_INT >= 24) {
                                mediaUri = FileProvider.getUriForFile(context, "com.calculator.privacy.vault.fileprovider", newFile);
                            } else {
                                mediaUri = Uri.fromFile(newFile);
                            }
                            shareUris.add(mediaUri);
                        }
                        progress++;
                        reportProgress(progress, items.size(), listener);
                    } else if (listener.isCancelled()) {
                        deleteFiles(shareState);
                        reportFailure(listener);
                        return;
                    } else {
                        // A failure that is not a cancellation sets status 2, deletes the files
                        // decrypted so far and ends the loop; earlier Uris stay in shareUris.
                        shareState.status = 2;
                        deleteFiles(shareState);
                        break;
                    }
                }
                // With no Uri collected, the listener gets a null intent.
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
     * Only files recorded in shareState are removed; items skipped because no file appeared are
     * not tracked.
     */
    static void deleteFiles(ShareState shareState) {
        for (File file : shareState.files) {
            VaultFiles.deleteRecursively(file);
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
