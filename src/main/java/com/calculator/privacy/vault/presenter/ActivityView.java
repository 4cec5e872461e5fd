/*
 * View side of SessionPresenter: cancellation query, loading toggles, progress updates and
 * launching an intent for a result.
 */
package com.calculator.privacy.vault.presenter;

import android.content.Intent;

public interface ActivityView {
    boolean isCancelled();

    void hideLoading();

    void showLoading();

    void setProgress(int max);

    void onRangeUpdate(int progress, int max);

    void startIntent(Intent intent, int requestCode);
}
