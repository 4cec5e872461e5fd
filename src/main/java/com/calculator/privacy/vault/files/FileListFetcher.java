/*
 * Loads the current user's albums with HiddenFileDatabase.getAlbums on a new background thread and
 * posts them, with no sorting done here, to onFilesLoaded through the application handler. When
 * the database instance is null, the listener is never called.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

import java.util.ArrayList;

public final class FileListFetcher implements DataListener {
    @Override
    public final void loadAlbums(final FileListListener listener) {
        new Thread(new Runnable() {
            @Override public final void run() {
                String userName = AppPreferences.getInstance().getUserName();
                if (HiddenFileDatabase.getInstance() == null) {
                } else {
                    final ArrayList<HideFileEntry> albums = HiddenFileDatabase.getInstance().getAlbums(userName);
                    CalculatorApplication.getInstance().handler.post(new Runnable() {
                        @Override public final void run() {
                            listener.onFilesLoaded(albums);
                        }
                    });
                }
            }
        }).start();
    }
}
