/*
 * Relays media scan results unchanged to a ListLoadCallback. The MediaScanner is held in a public
 * field and nothing here starts it, so outside code begins the scan through that field.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumListLoader;
import com.calculator.privacy.vault.files.MediaScanListener;
import com.calculator.privacy.vault.files.MediaScanner;
import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

public final class LoadPresenter implements MediaScanListener {
    private ListLoadCallback listener;
    public AlbumListLoader model;

    public LoadPresenter(ListLoadCallback callback) {
        this.listener = callback;
        this.model = new MediaScanner();
    }

    @Override
    public void onMediaLoaded(ArrayList<LocalFile> files) {
        listener.onListLoaded(files);
    }
}
