/*
 * Callbacks for the restore runs: progress as (done, total), then either onCancelled or onFinished
 * with the processed items and a status.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.CopyControl.Cancellable;

import java.util.ArrayList;

public interface DeleteProgressListener extends Cancellable {
    void onProgress(int p0, int p1);

    void onCancelled();

    void onFinished(ArrayList<HideFileBean> p0, int p1);
}
