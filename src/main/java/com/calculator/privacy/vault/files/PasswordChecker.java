/*
 * Creates an album folder for the current account through VaultFiles on a new thread and posts the
 * outcome to a VerifyCallback on the application handler.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.VaultFiles;

public final class PasswordChecker implements ResultListener {

    @Override
    public void createAlbum(final String folderName, final VerifyCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The account is read at run time, and the check and folder creation run on their
                // own thread rather than SerialTaskQueue, so they are not ordered against queued
                // album tasks.
                String accountName = AppPreferences.getInstance().getUserName();
                // A name already in use posts onSuccess and creates nothing. Otherwise the folder
                // is created before onFailure is posted, so the callback can rely on it.
                if (VaultFiles.containsAlbumName(accountName, folderName)) {
                    CalculatorApplication.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    VaultFiles.createFolder(accountName, folderName);
                    CalculatorApplication.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }
        }).start();
    }
}
