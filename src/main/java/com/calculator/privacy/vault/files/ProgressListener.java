/*
 * Batch import callbacks; isCancelled, inherited from CopyControl.Cancellable, is polled before
 * each file.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.util.CopyControl;

public interface ProgressListener extends CopyControl.Cancellable {
    void onProgress(int progress, int max);
    void onComplete();
    void onCancelled();
    void onError(int cause);
}
