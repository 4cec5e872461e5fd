/*
 * Chooses an album loader once from SettingsChecker.isCheckPassed(), passes it the album id with
 * this presenter as LoadedListener, and relays the loaded result.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumFileLoader;
import com.calculator.privacy.vault.files.FileListLoader;
import com.calculator.privacy.vault.files.LoadedListener;
import com.calculator.privacy.vault.files.RecentFileLoader;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

/**
 * Loads one album's vault items. The list and its photo and video counts go to the range callback
 * unchanged.
 */
public final class SearchPresenter implements LoadedListener {
    private RangeCallback listener;
    private FileListLoader model;

    public SearchPresenter(RangeCallback callback) {
        this.listener = callback;
        this.model = SettingsChecker.isCheckPassed() ? new AlbumFileLoader() : new RecentFileLoader();
    }

    public void loadFiles(String albumId) {
        // This class keeps no album id, so results from overlapping calls cannot be told apart
        // here.
        model.loadFiles(albumId, this);
    }

    @Override
    public void onLoaded(ArrayList<HideFileBean> listFiles, int photos, int videos) {
        listener.onFilesLoaded(listFiles, photos, videos);
    }
}
