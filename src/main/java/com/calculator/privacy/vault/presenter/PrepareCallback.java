/*
 * Brackets DeletePresenter's move: onPrepare before it starts, onRelease when it is done.
 */
package com.calculator.privacy.vault.presenter;

public interface PrepareCallback {
    void onPrepare();

    void onRelease();
}
