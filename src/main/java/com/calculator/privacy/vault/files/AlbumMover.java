/*
 * First sorts the caller's list in place, oldest changeTime first. Then, for each entry, it calls
 * VaultFiles.exportMedia only when fileId is empty, and it updates that entry's hideFile row,
 * found by uuid, with the new albumId and changeAlbumTime. Because the whole batch is one
 * SerialTaskQueue task, it never interleaves with other tasks queued there.
 */
package com.calculator.privacy.vault.files;

import android.content.ContentValues;
import android.text.TextUtils;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Moves files into album albumId on SerialTaskQueue, the same queue LockChecker uses, then posts
 * onDone through the application handler.
 */
public final class AlbumMover implements ItemExporter {
    AlbumTimeComparator comparator = new AlbumTimeComparator();

    /**
     * Orders entries by changeTime ascending with comparisons instead of subtracting the longs, so
     * a large difference cannot overflow an int result; equal times return 0, and Collections.sort
     * keeps those in their input order.
     */
    static final class AlbumTimeComparator implements Comparator<HideFileBean> {
        private AlbumTimeComparator() {}

        @Override public final int compare(HideFileBean file1, HideFileBean file2) {
            if (file1.changeTime < file2.changeTime) {
                return -1;
            }
            return file1.changeTime > file2.changeTime ? 1 : 0;
        }
    }

    @Override
    public final void moveFiles(final ArrayList<HideFileBean> files, final String albumId, final DoneListener listener) {
        SerialTaskQueue.getInstance().enqueue(new Runnable() {
            @Override public final void run() {
                Collections.sort(files, comparator);
                Iterator<HideFileBean> it = files.iterator();
                while (it.hasNext()) {
                    HideFileBean albumHideFileBean = it.next();
                    // The time is read for each file after sorting, so older files get an earlier
                    // or equal changeAlbumTime, and the batch keeps its relative order in the new
                    // album.
                    long time = System.currentTimeMillis();
                    if (TextUtils.isEmpty(albumHideFileBean.fileId)) {
                        VaultFiles.exportMedia(albumHideFileBean, true, albumId, time);
                    }
                    HiddenFileDatabase database = HiddenFileDatabase.getInstance();
                    ContentValues values = new ContentValues();
                    values.put("albumId", albumId);
                    values.put("changeAlbumTime", Long.valueOf(time));
                    String[] args = {albumHideFileBean.uuid};
                    database.database.update("hideFile", values, "uuid=?", args);
                }
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override public final void run() {
                        listener.onDone();
                    }
                });
            }
        });
    }
}
