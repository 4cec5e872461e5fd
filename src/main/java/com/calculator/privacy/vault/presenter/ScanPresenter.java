/*
 * Wraps a Verifier picked by SettingsChecker and turns its rename callbacks into lifecycle calls:
 * success goes to onStart, failure to onStop.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumRenamer;
import com.calculator.privacy.vault.files.AsyncVerifier;
import com.calculator.privacy.vault.files.RenameCallback;
import com.calculator.privacy.vault.files.Verifier;
import com.calculator.privacy.vault.util.SettingsChecker;

public final class ScanPresenter implements RenameCallback {

    /**
     * Public, and this class makes no calls on it, so outside code starts the work through this
     * field.
     */
    public Verifier model;
    private LifecycleCallback callback;

    public ScanPresenter(LifecycleCallback callback) {
        this.callback = callback;
        this.model = SettingsChecker.isCheckPassed() ? new AlbumRenamer() : new AsyncVerifier();
    }

    @Override
    public void onSuccess() {
        callback.onStart();
    }

    @Override
    public void onFailure() {
        callback.onStop();
    }
}
