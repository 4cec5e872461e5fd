/*
 * Single notification that a delete run relayed by CopyPresenter has finished.
 */
package com.calculator.privacy.vault.presenter;

public interface DoneCallback {
    void onFinished();
}
