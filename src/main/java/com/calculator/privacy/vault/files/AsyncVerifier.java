package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.VaultFiles;

/**
 * Checks the new album name on a worker thread and answers through RenameCallback on the
 * application handler, never on the worker.
 */
public final class AsyncVerifier implements Verifier {

    @Override
    public final void renameAlbum(String oldName, String newName, RenameCallback callback) {
        new Thread(() -> {
                String user = AppPreferences.getInstance().getUserName();
                // If newName is already an album, nothing is moved and onFailure runs. Otherwise
                // media is moved first and onSuccess follows.
                if (VaultFiles.containsAlbumName(user, newName)) {
                    CalculatorApplication.getInstance().handler.post(new VerifyFailedRunnable(this, callback));
                } else {
                    VaultFiles.moveMediaToAlbum(oldName, user, newName);
                    CalculatorApplication.getInstance().handler.post(new VerifyPassedRunnable(this, callback));
                }
        }).start();
    }
}
