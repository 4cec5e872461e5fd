/*
 * Receives ScanPresenter's results: onStart on success, onStop on failure.
 */
package com.calculator.privacy.vault.presenter;

public interface LifecycleCallback {
    void onStart();

    void onStop();
}
