/*
 * Moves selected vault items to a destination path through an ItemExporter picked by
 * SettingsChecker. The work is bracketed by PrepareCallback.onPrepare before it starts and
 * onRelease when the exporter reports done.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumMover;
import com.calculator.privacy.vault.files.DoneListener;
import com.calculator.privacy.vault.files.FileTimeUpdater;
import com.calculator.privacy.vault.files.ItemExporter;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

public final class DeletePresenter implements DoneListener {
    private PrepareCallback listener;
    private ItemExporter model;

    public DeletePresenter(PrepareCallback callback) {
        this.listener = callback;
        this.model = SettingsChecker.isCheckPassed() ? new AlbumMover() : new FileTimeUpdater();
    }

    @Override
    public void onDone() {
        listener.onRelease();
    }

    public void loadItems(ArrayList<HideFileBean> selected_items, String des_path) {
        selected_items.size();
        // onPrepare runs before moveFiles, so the prepare signal comes before the onRelease that
        // onDone sends, even if the exporter calls back at once.
        listener.onPrepare();
        model.moveFiles(selected_items, des_path, this);
    }
}
