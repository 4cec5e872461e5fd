/*
 * ListPresenter's view: the item total before removal, then a completion signal.
 */
package com.calculator.privacy.vault.presenter;

public interface ProgressCallback {
    void onProgress(int max);

    void onComplete();
}
