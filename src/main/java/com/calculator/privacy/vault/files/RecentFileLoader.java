/*
 * On a new background thread, lists the current user's items from VaultFiles.listItemsInDir for
 * the given album id. It sorts them newest first, counts videos and all other items, and posts the
 * list with both counts through the application handler. Unlike AlbumFileLoader, it reads the
 * directory listing and does not consult HiddenFileDatabase.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Lists items in directory albumId for the current user, newest changeTime first, along with photo and
 * video counts.
 */
public final class RecentFileLoader implements FileListLoader {
    /**
     * One static comparator instance serves every call, which works because the comparator holds
     * no state.
     */
    private static DescendingTimeComparator comparator = new DescendingTimeComparator();

    static final class DescendingTimeComparator implements Comparator<HideFileBean> {
        private DescendingTimeComparator() {}

        /**
         * A larger changeTime sorts first, so times 5, 9 and 7 come out as 9, 7, 5; ties return 0
         * and keep their input order.
         */
        @Override public final int compare(HideFileBean file1, HideFileBean file2) {
            if (file1.changeTime > file2.changeTime) {
                return -1;
            }
            return file1.changeTime < file2.changeTime ? 1 : 0;
        }
    }

    @Override
    public final void loadFiles(final String albumId, final LoadedListener callback) {
        new Thread(new Runnable() {
            @Override public final void run() {
                final ArrayList<HideFileBean> items = VaultFiles.listItemsInDir(AppPreferences.getInstance().getUserName(), albumId);
                Collections.sort(items, RecentFileLoader.comparator);
                int photos = 0;
                int videos = 0;
                Iterator<HideFileBean> it = items.iterator();
                while (it.hasNext()) {
                    if (it.next().isVideo) {
                        videos += 1;
                    } else {
                        photos += 1;
                    }
                }
                final int xPhotos = photos;
                final int xVideos = videos;
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override public final void run() {
                        callback.onLoaded(items, xPhotos, xVideos);
                    }
                });
            }
        }).start();
    }
}
