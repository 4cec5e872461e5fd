/*
 * On a new background thread, lists the current user's albums through VaultFiles.listAlbums, sorts
 * them oldest changeTime first, and posts them to onSortedFilesLoaded through the application
 * handler. Unlike FileListFetcher, it reads VaultFiles rather than the database and reports
 * through the sorted callback.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SortedFileListFetcher implements DataListener {
    CreateTimeComparator comparator = new CreateTimeComparator();

    static final class CreateTimeComparator implements Comparator<HideFileEntry> {
        private CreateTimeComparator() {}

        /**
         * Ascending order by changeTime turns 9, 5, 7 into 5, 7, 9; comparing instead of
         * subtracting avoids long-to-int overflow, and ties return 0.
         */
        @Override public final int compare(HideFileEntry album1, HideFileEntry album2) {
            if (album1.changeTime < album2.changeTime) {
                return -1;
            }
            return album1.changeTime > album2.changeTime ? 1 : 0;
        }
    }

    @Override
    public final void loadAlbums(final FileListListener listener) {
        new Thread(new Runnable() {
            @Override public final void run() {
                final ArrayList<HideFileEntry> albums = VaultFiles.listAlbums(AppPreferences.getInstance().getUserName());
                Collections.sort(albums, comparator);
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override public final void run() {
                        listener.onSortedFilesLoaded(albums);
                    }
                });
            }
        }).start();
    }
}
