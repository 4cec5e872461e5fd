/*
 * Connects an album list fetcher to an AlbumCallback: start asks the fetcher to load albums with
 * this presenter as listener, and both result callbacks forward the list they receive.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.DataListener;
import com.calculator.privacy.vault.files.FileListFetcher;
import com.calculator.privacy.vault.files.FileListListener;
import com.calculator.privacy.vault.files.SortedFileListFetcher;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

/**
 * Fetches album file lists. Plain and sorted results both go to onRemoved.
 */
public final class AlbumPresenter implements FileListListener {

    private AlbumCallback listener;
    private DataListener model;

    public AlbumPresenter(AlbumCallback callback) {
        this.listener = callback;
        // The fetcher type is fixed here from SettingsChecker.isCheckPassed(); a later change in
        // that check does not replace it.
        this.model = SettingsChecker.isCheckPassed() ? new FileListFetcher() : new SortedFileListFetcher();
    }

    /**
     * Nothing else in this class requests albums, so this call is what sets the fetcher working.
     */
    public void start() {
        model.loadAlbums(this);
    }

    @Override
    public void onFilesLoaded(ArrayList<HideFileEntry> list) {
        listener.onRemoved(list);
    }

    @Override
    public void onSortedFilesLoaded(ArrayList<HideFileEntry> list) {
        listener.onRemoved(list);
    }
}
