/*
 * Picks a deleter from SettingsChecker.isCheckPassed() and turns its completion into
 * DoneCallback.onFinished.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumDeleter;
import com.calculator.privacy.vault.files.CloudDeleteListener;
import com.calculator.privacy.vault.files.DeleteCallback;
import com.calculator.privacy.vault.files.FileDeleter;
import com.calculator.privacy.vault.util.SettingsChecker;

public final class CopyPresenter implements DeleteCallback {
    private DoneCallback listener;
    /**
     * Public, and this class makes no calls on it, so any deletion is started by outside code
     * through this field.
     */
    public CloudDeleteListener model;

    public CopyPresenter(DoneCallback callback) {
        this.listener = callback;
        this.model = SettingsChecker.isCheckPassed() ? new AlbumDeleter() : new FileDeleter();
    }

    @Override
    public void onComplete() {
        listener.onFinished();
    }
}
