/*
 * Deletes the stored media of the given hidden files through VaultFiles.deleteMediaItems on a new
 * thread, then posts onDone to the application handler. Unlike HiddenRecordRemover, it removes no
 * hideFile rows and does not go through SerialTaskQueue.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;

public final class HiddenFileRemover implements SelectionCallback {

    @Override
    public void removeFiles(final ArrayList<HideFileBean> files, final RemoveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VaultFiles.deleteMediaItems(files);
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone();
                    }
                });
            }
        }).start();
    }
}
