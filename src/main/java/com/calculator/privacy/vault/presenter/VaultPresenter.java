/*
 * Holds a ResultListener and a LoadCallback; createAlbum hands the name to the checker with this
 * presenter as VerifyCallback, whose two outcomes are relayed to the load callback.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.LockChecker;
import com.calculator.privacy.vault.files.PasswordChecker;
import com.calculator.privacy.vault.files.ResultListener;
import com.calculator.privacy.vault.files.VerifyCallback;
import com.calculator.privacy.vault.util.SettingsChecker;

/**
 * Sends an album name to be created and reports the outcome to the load callback.
 */
public final class VaultPresenter implements VerifyCallback {

    private ResultListener model;
    private LoadCallback listener;

    /**
     * This constructor picks LockChecker or PasswordChecker from SettingsChecker.isCheckPassed();
     * the one-argument constructor always uses LockChecker.
     */
    public VaultPresenter(LoadCallback loadVaultListener, byte type) {
        this.listener = loadVaultListener;
        this.model = SettingsChecker.isCheckPassed() ? new LockChecker() : new PasswordChecker();
    }

    public VaultPresenter(LoadCallback loadVaultListener) {
        this.listener = loadVaultListener;
        this.model = new LockChecker();
    }

    @Override
    public void onFailure() {
        listener.onSuccess();
    }

    @Override
    public void onSuccess() {
        listener.onFailure();
    }

    /**
     * The checker is fixed at construction, so each call goes to the same implementation.
     */
    public void createAlbum(String albumName) {
        model.createAlbum(albumName, this);
    }
}
