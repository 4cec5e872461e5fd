/*
 * On a new background thread, sorts the caller's list in place, oldest changeTime first. It then
 * calls VaultFiles.exportMedia with false for every file, using a time read fresh for each one,
 * and posts onDone through the application handler. Unlike AlbumMover, it skips no file, updates
 * no database row itself and runs outside SerialTaskQueue.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class FileTimeUpdater implements ItemExporter {
    AscendingTimeComparator comparator = new AscendingTimeComparator();

    /**
     * Compares with less-than and greater-than instead of subtracting, so large long differences
     * cannot overflow; ties return 0 and keep their input order under Collections.sort.
     */
    static final class AscendingTimeComparator implements Comparator<HideFileBean> {
        private AscendingTimeComparator() {}

        @Override public final int compare(HideFileBean file1, HideFileBean file2) {
            if (file1.changeTime < file2.changeTime) {
                return -1;
            }
            return file1.changeTime > file2.changeTime ? 1 : 0;
        }
    }

    @Override
    public final void moveFiles(final ArrayList<HideFileBean> files, final String albumId, final DoneListener listener) {
        new Thread(new Runnable() {
            @Override public final void run() {
                Collections.sort(files, comparator);
                Iterator<HideFileBean> it = files.iterator();
                while (it.hasNext()) {
                    VaultFiles.exportMedia(it.next(), false, albumId, System.currentTimeMillis());
                }
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override public final void run() {
                        listener.onDone();
                    }
                });
            }
        }).start();
    }
}
