/*
 * Removes selected vault items through a remover picked by SettingsChecker. ProgressCallback is
 * told the item count first, then onComplete when the remover reports done.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.HiddenFileRemover;
import com.calculator.privacy.vault.files.HiddenRecordRemover;
import com.calculator.privacy.vault.files.RemoveCallback;
import com.calculator.privacy.vault.files.SelectionCallback;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

public final class ListPresenter implements RemoveCallback {
    private ProgressCallback listener;
    private SelectionCallback model;

    public ListPresenter(ProgressCallback callback) {
        this.listener = callback;
        this.model = SettingsChecker.isCheckPassed() ? new HiddenRecordRemover() : new HiddenFileRemover();
    }

    public void loadItems(ArrayList<HideFileBean> selected_items) {
        // The total is sent before removal starts, so the view can size its progress before
        // removeFiles calls back.
        listener.onProgress(selected_items.size());
        model.removeFiles(selected_items, this);
    }

    @Override
    public void onDone() {
        listener.onComplete();
    }
}
