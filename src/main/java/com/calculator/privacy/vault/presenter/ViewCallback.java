/*
 * SharePresenter's view: cancellation query, item count, progress, error position, hide and finish
 * signals.
 */
package com.calculator.privacy.vault.presenter;

public interface ViewCallback {
    boolean isCancelled();

    void onItemChanged(int size);

    void hide();

    void onFinish();

    void onPositionChanged(int position);

    void onRangeChanged(int progress, int max);
}
