package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumFileLoader;
import com.calculator.privacy.vault.files.FileListLoader;
import com.calculator.privacy.vault.files.LoadedListener;
import com.calculator.privacy.vault.files.RecentFileLoader;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

/**
 * Loads vault items for a query string. The list, selected position and line go to the range
 * callback unchanged.
 */
public final class SearchPresenter implements LoadedListener {
    private RangeCallback listener;
    private FileListLoader model;

    public SearchPresenter(RangeCallback callback) {
        this.listener = callback;
        // Uses the album loader when the settings check passes, and the recent-file loader
        // otherwise.
        this.model = SettingsChecker.isCheckPassed() ? new AlbumFileLoader() : new RecentFileLoader();
    }

    public void search(String str) {
        model.loadFiles(str, this);
    }

    @Override
    public void onLoaded(ArrayList<HideFileBean> listFiles, int selectPos, int line) {
        listener.onRangeLoaded(listFiles, selectPos, line);
    }
}
