/*
 * Removes hidden files completely on SerialTaskQueue. It deletes their hideFile rows by uuid, then
 * their stored media, then posts onDone to the application handler.
 */
package com.calculator.privacy.vault.files;

import android.database.DatabaseUtils;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;

public final class HiddenRecordRemover implements SelectionCallback {

    @Override
    public void removeFiles(final ArrayList<HideFileBean> files, final RemoveCallback callback) {
        SerialTaskQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                HiddenFileDatabase hiddenDb = HiddenFileDatabase.getInstance();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < files.size(); i++) {
                    // Each uuid is quoted by sqlEscapeString and comma-joined, so uuids a1 and b2
                    // produce uuid in ('a1','b2').
                    builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(files.get(i).uuid)));
                    if (i < files.size() - 1) {
                        builder.append(",");
                    }
                }
                String selection = "uuid in (" + builder.toString() + ")";
                // The match is on uuid alone, with no account filter, and the rows are deleted
                // before the media files are.
                hiddenDb.database.delete("hideFile", selection, null);
                VaultFiles.deleteMediaItems(files);
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone();
                    }
                });
            }
        });
    }
}
