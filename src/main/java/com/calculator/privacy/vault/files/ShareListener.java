/*
 * Receiver for share progress and results; isCancelled, checked by the share loops, comes from
 * CopyControl.Cancellable.
 */
package com.calculator.privacy.vault.files;

import android.content.Intent;

import com.calculator.privacy.vault.util.CopyControl;

public interface ShareListener extends CopyControl.Cancellable {

    void onCancelled();

    void onProgress(int progress, int total);

    void onFinished(Intent shareIntent, int status);

    void onFailed();
}
