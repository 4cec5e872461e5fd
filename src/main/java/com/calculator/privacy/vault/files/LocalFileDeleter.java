/*
 * Restores vault items on a background thread. Each item is decrypted to a path built from its
 * original name, and the output file is passed to FileActions.restoreFile for videos or to
 * FileActions.hideFile otherwise. saveFiles takes an explicit list, while saveAlbums gathers the
 * user's items from each album directory through VaultFiles. Progress, cancellation and the final
 * DeleteResult reach the listener only as runnables posted to the application handler. A cancel
 * ends a run with onCancelled and no onFinished, and the first decrypt failure ends it with status
 * 2.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.FileActions;
import com.calculator.privacy.vault.util.VaultFiles;

import java.io.File;
import java.util.ArrayList;

public final class LocalFileDeleter implements Deleter {
    @Override
    public final void saveFiles(ArrayList<HideFileBean> items, DeleteProgressListener listener) {
        new Thread(() -> {
            DeleteResult result = new DeleteResult();
                    
                    // The first update is 0/total before any work. An empty list reports 0/0 and
                    // then finishes with status 0.
                    notifyProgress(0, items.size(), listener);
                    for (HideFileBean item : items) {
                        // Polled once per item. On cancel only onCancelled is posted, so the
                        // listener must not wait for onFinished.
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
                            // A decrypt that fails after the listener was cancelled is reported as
                            // a cancel, not a failure. Otherwise status becomes 2 and the loop
                            // stops, so with items A, B, C and B failing, only A is in the result.
                            if (listener.isCancelled()) {
                                notifyCancelled(listener);
                                return;
                            } else {
                                result.status = 2;
                            }
                            break;
                        }
                    }
                    // Runs after a full pass or a failure break, never after a cancel.
                    CalculatorApplication.getInstance().handler.post(new LocalDeleteFinisher(this, listener, result));
        }).start();
    }

    /**
     * The counts are captured by value at post time, so each queued update reports its own
     * snapshot.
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
                    ArrayList<HideFileBean> items = new ArrayList<>();
                    for (HideFileEntry album : albums) {
                        // Items are collected album by album in list order, keyed by each entry's
                        // albumId. With no albums the run reports 0/0 and finishes with status 0.
                        items.addAll(VaultFiles.listItemsInDir(user, album.albumId));
                    }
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
                    CalculatorApplication.getInstance().handler.post(new LocalDeleteFinisher(this, listener, result));
        }).start();
    }
}
