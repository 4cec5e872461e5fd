/*
 * Deletes albums' stored files through VaultFiles.deleteAlbums on a fresh thread, then posts
 * onComplete to the application handler. Unlike AlbumDeleter, it touches no database rows and does
 * not use SerialTaskQueue, so several calls may run at once.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;

public final class FileDeleter implements CloudDeleteListener {

    @Override
    public void deleteAlbums(final ArrayList<HideFileEntry> entries, final DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VaultFiles.deleteAlbums(entries);
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }
}
