/*
 * Reads the current user's files for one album from HiddenFileDatabase on a new background thread.
 * It counts how many are videos and how many are not, then posts the list and both counts to the
 * listener through the application handler. When the database instance is null, nothing is posted
 * and the listener is never called.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads one album's files by albumId from HiddenFileDatabase on a new thread and posts them with
 * photo and video counts.
 */
public final class AlbumFileLoader implements FileListLoader {
    @Override
    public final void loadFiles(final String albumId, final LoadedListener listener) {
        new Thread(new Runnable() {
            @Override public final void run() {
                String userName = AppPreferences.getInstance().getUserName();
                if (HiddenFileDatabase.getInstance() == null) {
                } else {
                    final ArrayList<HideFileBean> files = HiddenFileDatabase.getInstance().getFilesInAlbum(userName, albumId);
                    // Every entry whose isVideo is false counts as a photo, so the two counts
                    // always add up to the list size; for example, three files with one video give
                    // photos 2 and videos 1.
                    int photos = 0;
                    int videos = 0;
                    Iterator<HideFileBean> it = files.iterator();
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
                            listener.onLoaded(files, xPhotos, xVideos);
                        }
                    });
                }
            }
        }).start();
    }
}
