/*
 * Renames an album for the current account on SerialTaskQueue and refuses a name the account
 * already uses. The outcome is posted to the application handler as onFailure or onSuccess.
 */
package com.calculator.privacy.vault.files;

import android.content.ContentValues;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

public final class AlbumRenamer implements Verifier {

    @Override
    public void renameAlbum(final String albumId, final String albumName, final RenameCallback callback) {
        SerialTaskQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                String accountName = AppPreferences.getInstance().getUserName();
                // The name check and the update run inside one queued task, so no other task on
                // the same queue can run between them.
                if (HiddenFileDatabase.getInstance().isAlbumExists(accountName, albumName)) {
                    CalculatorApplication.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } else {
                    HiddenFileDatabase hiddenDb = HiddenFileDatabase.getInstance();
                    ContentValues values = new ContentValues();
                    values.put("albumName", albumName);
                    // The affected-row count is not read, so onSuccess is posted even when no
                    // album row matches albumId.
                    hiddenDb.database.update("album", values, "accountName=? and albumId=?",
                            new String[]{accountName, albumId});
                    CalculatorApplication.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        });
    }
}
