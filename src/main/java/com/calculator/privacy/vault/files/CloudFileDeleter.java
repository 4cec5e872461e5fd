/*
 * Restores vault items on a background thread. Each item is decrypted to a path built from its
 * original name, and the output file then goes to FileActions.restoreFile for videos or to
 * FileActions.hideFile otherwise. Progress, cancellation and the final result are posted to the
 * listener through the application's handler. saveFiles works on the list it is given, while
 * saveAlbums first asks HiddenFileDatabase for the user's files in the chosen albums. A cancel
 * ends the run without onFinished, and a decrypt failure stops the loop and finishes with status
 * 2.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.FileActions;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.VaultFiles;

import java.io.File;
import java.util.ArrayList;

public final class CloudFileDeleter implements Deleter {
    @Override
    public final void saveFiles(ArrayList<HideFileBean> items, DeleteProgressListener listener) {
        new Thread(() -> {
            DeleteResult result = new DeleteResult();
                    
                    // Posting 0/total before the first item lets the listener size its progress.
                    // An empty list gives 0/0 and then onFinished with no items and status 0.
                    notifyProgress(0, items.size(), listener);
                    for (HideFileBean item : items) {
                        // Cancellation is checked before each item. When it is set, only
                        // onCancelled is posted and the finisher never runs.
                        if (listener.isCancelled()) {
                            notifyCancelled(listener);
                            return;
                        }
                        File out = new File(VaultFiles.getRestoreDir(item.originalName));
                        if (VaultFiles.decryptMedia(item, out, listener)) {
                            if (item.isVideo) {
                                FileActions.restoreFile(out);
                            } else {
                                FileActions.hideFile(out);
                            }
                            result.deletedItems.add(item);
                            notifyProgress(result.deletedItems.size(), items.size(), listener);
                        } else {
                            // A failed decrypt counts as a cancel if the listener reports
                            // cancelled by now. Otherwise status becomes 2 and the loop breaks,
                            // leaving later items untouched. For example, with three items where
                            // the second fails, the listener sees 0/3, then 1/3, then onFinished
                            // with one item and status 2.
                            if (listener.isCancelled()) {
                                notifyCancelled(listener);
                                return;
                            } else {
                                result.status = 2;
                            }
                            break;
                        }
                    }
                    // Reached when the loop completes or breaks on a failure; the finisher carries
                    // the items restored up to that point.
                    CalculatorApplication.getInstance().handler.post(new CloudDeleteFinisher(this, listener, result));
        }).start();
    }

    /**
     * done and total are captured by value when the update is posted, so each update keeps the
     * count from that moment.
     */
    private void notifyProgress(int done, int total, DeleteProgressListener listener) {
        CalculatorApplication.getInstance().handler.post(() -> listener.onProgress(done, total));
    }

    private void notifyCancelled(DeleteProgressListener listener) {
        CalculatorApplication.getInstance().handler.post(() -> listener.onCancelled());
    }

    @Override
    public final void saveAlbums(ArrayList<HideFileEntry> albums, DeleteProgressListener listener) {
        new Thread(() -> {
                    String user = AppPreferences.getInstance().getUserName();
                    // The database lookup for this user supplies the items; from here on the loop
                    // matches saveFiles step for step.
                    ArrayList<HideFileBean> items = HiddenFileDatabase.getInstance().getFilesInAlbums(user, albums);
                    DeleteResult result = new DeleteResult();
                    notifyProgress(0, items.size(), listener);
                    for (HideFileBean item : items) {
                        if (listener.isCancelled()) {
                            notifyCancelled(listener);
                            return;
                        }
                        File out = new File(VaultFiles.getRestoreDir(item.originalName));
                        if (VaultFiles.decryptMedia(item, out, listener)) {
                            if (item.isVideo) {
                                FileActions.restoreFile(out);
                            } else {
                                FileActions.hideFile(out);
                            }
                            result.deletedItems.add(item);
                            notifyProgress(result.deletedItems.size(), items.size(), listener);
                        } else {
                            if (listener.isCancelled()) {
                                notifyCancelled(listener);
                                return;
                            } else {
                                result.status = 2;
                            }
                            break;
                        }
                    }
                    CalculatorApplication.getInstance().handler.post(new CloudDeleteFinisher(this, listener, result));
        }).start();
    }
}
