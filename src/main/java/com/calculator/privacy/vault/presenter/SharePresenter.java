/*
 * Imports selected local files into a named folder through an AccessRequester and mirrors its
 * progress, errors, cancellation and completion onto a ViewCallback. The first constructor picks
 * FileHider or FileExporter from SettingsChecker.isCheckPassed(); the two-argument one always uses
 * FileHider.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AccessRequester;
import com.calculator.privacy.vault.files.FileExporter;
import com.calculator.privacy.vault.files.FileHider;
import com.calculator.privacy.vault.files.ProgressListener;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

public final class SharePresenter implements ProgressListener {
    private ViewCallback listener;
    private AccessRequester model;

    public SharePresenter(ViewCallback shareCallback) {
        this.listener = shareCallback;
        this.model = SettingsChecker.isCheckPassed() ? new FileHider() : new FileExporter();
    }

    public SharePresenter(ViewCallback callback, byte b) {
        this.listener = callback;
        this.model = new FileHider();
    }

    public void loadItems(ArrayList<LocalFile> selected_items, String folder_name) {
        // The item count reaches the view before importFiles, so progress from the requester has a
        // known total.
        listener.onItemChanged(selected_items.size());
        model.importFiles(selected_items, folder_name, this);
    }

    @Override
    public void onProgress(int progress, int max) {
        // Progress and max are passed straight through; this class neither scales nor checks them.
        listener.onRangeChanged(progress, max);
    }

    @Override
    public void onError(int current_position) {
        listener.onPositionChanged(current_position);
    }

    @Override
    public void onCancelled() {
        listener.hide();
    }

    @Override
    public void onComplete() {
        listener.onFinish();
    }

    /**
     * Cancellation is always answered by the view.
     */
    @Override
    public boolean isCancelled() {
        return listener.isCancelled();
    }
}
