package com.calculator.privacy.vault.presenter;

/**
 * Outcome of a password check, sent by the vault presenter.
 */
public interface LoadCallback {
    void onSuccess();

    void onFailure();
}
