/*
 * For each file, it checks for cancellation and free space, writes a hideFile row for the current
 * user under a fresh uuid, and imports the file into the vault path resolved from the user name
 * and that uuid. After that, it deletes the source and passes the original path to MediaScanner.
 * Progress, cancellation, errors and completion reach the listener through the application
 * handler; the first error ends the batch, so later files are skipped and onComplete is never
 * posted.
 */
package com.calculator.privacy.vault.files;

import android.content.ContentValues;
import android.os.Environment;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.MediaScanner;
import com.calculator.privacy.vault.util.VaultFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Moves local files into the vault under the given albumId on a new thread; the original is removed
 * only after a successful import.
 */
public final class FileHider implements AccessRequester {
    @Override
    public final void importFiles(final ArrayList<LocalFile> files, final String albumId, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override public final void run() {
                String userName = AppPreferences.getInstance().getUserName();
                int progress = 0;
                // Progress starts at 0 of n and rises by one for each finished file; an empty list
                // gives 0 of 0 and then onComplete.
                reportProgress(progress, files.size(), listener);
                for (LocalFile localFile : files) {
                    if (listener.isCancelled()) {
                        reportCancelled(listener);
                        return;
                    }
                    // hasError is reset for each file, and run returns right after posting any
                    // error or cancellation, so at most one onError or onCancelled call reaches
                    // the listener per batch.
                    boolean hasError = false;
                    File file = new File(localFile.path);
                    long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
                    // error code 2: less than 20 MB would remain free
                    if (freeSpace - file.length() < 20971520) {
                        hasError = true;
                        reportError(2, listener);
                    } else {
                        String uuid = UUID.randomUUID().toString();
                        long time = System.currentTimeMillis();
                        File filesDir = VaultFiles.resolveFile(userName, uuid);
                        HiddenFileDatabase database = HiddenFileDatabase.getInstance();
                        File source = new File(localFile.path);
                        ContentValues values = new ContentValues();
                        values.put("accountName", userName);
                        values.put("albumId", albumId);
                        values.put("uuid", uuid);
                        values.put("fileName", source.getName());
                        // The type is stored as 2 for a video and 1 for anything else; the name
                        // and size are read from the source file while it still exists.
                        values.put("type", Integer.valueOf(localFile.isVideo ? 2 : 1));
                        values.put("size", Long.valueOf(source.length()));
                        values.put("changeAlbumTime", Long.valueOf(time));
                        // The row is written before the import starts and shares the new uuid with
                        // the resolved vault file.
                        database.database.insert("hideFile", null, values);
                        // Its third argument is the parent directory of the resolved vault file,
                        // not the album id, and the uuid and time match the row just inserted.
                        if (VaultFiles.importMedia(localFile.path, localFile.isVideo, filesDir.getParent(), uuid, time, true, albumId, listener)) {
                            if (file.exists()) {
                                file.delete();
                            }
                            // Videos go to MediaScanner.deleteFile and other files to
                            // MediaScanner.unhideFile, in both cases with the original path that
                            // was just deleted.
                            if (localFile.isVideo) {
                                new MediaScanner().deleteFile(CalculatorApplication.getInstance(), localFile.path);
                            } else {
                                new MediaScanner().unhideFile(CalculatorApplication.getInstance(), localFile.path);
                            }
                        } else {
                            hasError = true;
                            if (listener.isCancelled()) {
                                reportCancelled(listener);
                            } else {
                                // error code 3: the copy into the vault failed
                                reportError(3, listener);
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

    final void reportError(final int cause, final ProgressListener listener) {
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override public final void run() {
                listener.onError(cause);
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
}
