package com.calculator.privacy.vault.presenter;

/**
 * Outcome of an album creation, sent by the vault presenter.
 */
public interface LoadCallback {
    void onSuccess();

    void onFailure();
}
