/*
 * Imports local files one at a time through VaultFiles.importMedia on a new background thread,
 * passing albumId for two of its arguments. Progress, cancellation, errors and completion all
 * reach the listener through the application handler. Before each file, it checks for cancellation
 * and then the storage rule for external storage. A space shortfall or a false import result ends
 * the batch at once, so later files are skipped and onComplete is not posted. This class writes no
 * database row itself.
 */
package com.calculator.privacy.vault.files;

import android.os.Environment;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.VaultFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public final class FileExporter implements AccessRequester {
    @Override
    public final void importFiles(final ArrayList<LocalFile> files, final String albumId, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override public final void run() {
                boolean hasError = false;
                int progress = 0;
                // Progress 0 of n is posted before the loop, then k of n after each finished file;
                // an empty list gives 0 of 0 and then onComplete directly.
                reportProgress(progress, files.size(), listener);
                for (LocalFile localFile : files) {
                    if (listener.isCancelled()) {
                        reportCancelled(listener);
                        return;
                    }
                    File file = new File(localFile.path);
                    long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
                    // free space plus the file's own size must reach 1 GB
                    if (freeSpace + file.length() < 1073741824) {
                        hasError = true;
                        reportError(listener);
                    } else {
                        String uuid = UUID.randomUUID().toString();
                        long time = System.currentTimeMillis();
                        // The listener is passed into importMedia as well; on a false return, the
                        // failure is reported as a cancellation if isCancelled is now true, and
                        // otherwise as error code 2.
                        if (VaultFiles.importMedia(localFile.path, localFile.isVideo, albumId, uuid, time, false, albumId, listener)) {
                        } else {
                            hasError = true;
                            if (listener.isCancelled()) {
                                reportCancelled(listener);
                            } else {
                                reportError(listener);
                            }
                        }
                    }
                    if (hasError) {
                        return;
                    }
                    progress++;
                    reportProgress(progress, files.size(), listener);
                }
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override public final void run() {
                        listener.onComplete();
                    }
                });
            }
        }).start();
    }

    final void reportProgress(final int progress, final int max, final ProgressListener listener) {
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override public final void run() {
                listener.onProgress(progress, max);
            }
        });
    }

    final void reportCancelled(final ProgressListener listener) {
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override public final void run() {
                listener.onCancelled();
            }
        });
    }

    // always reports error code 2
    final void reportError(final ProgressListener listener) {
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override public final void run() {
                listener.onError(2);
            }
        });
    }
}
