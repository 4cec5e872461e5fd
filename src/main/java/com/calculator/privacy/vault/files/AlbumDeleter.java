/*
 * Deletes whole albums for the current account on SerialTaskQueue. It removes the stored media of
 * every file in the given albums, deletes their hideFile rows and drops the album records. It then
 * posts onComplete to the application handler. Because it runs on the shared queue, this work
 * starts only after any earlier queued rename or record removal has finished.
 */
package com.calculator.privacy.vault.files;

import android.database.DatabaseUtils;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;

public final class AlbumDeleter implements CloudDeleteListener {

    @Override
    public void deleteAlbums(final ArrayList<HideFileEntry> entries, final DeleteCallback callback) {
        SerialTaskQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                String accountName = AppPreferences.getInstance().getUserName();
                // The file list for these albums is read before their hideFile rows are deleted
                // below.
                ArrayList<HideFileBean> files = HiddenFileDatabase.getInstance()
                        .getFilesInAlbums(AppPreferences.getInstance().getUserName(), entries);
                VaultFiles.deleteMediaItems(files);
                HiddenFileDatabase hiddenDb = HiddenFileDatabase.getInstance();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < entries.size(); i++) {
                    // Each albumId is quoted by sqlEscapeString and joined with commas, so ids 3
                    // and 7 give the list '3','7'.
                    builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(entries.get(i).albumId)));
                    if (i < entries.size() - 1) {
                        builder.append(",");
                    }
                }
                // Rows are matched on the account as well as the album, so another account's rows
                // with the same albumId stay.
                String selection = "accountName=? and albumId in (" + builder.toString() + ")";
                hiddenDb.database.delete("hideFile", selection, new String[]{accountName});
                hiddenDb.deleteAlbums(accountName, entries);
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        });
    }
}
