/*
 * Groups scanned local files by name and hands the groups to a GroupCallback; the public
 * MediaScanner model is not started here.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AlbumListLoader;
import com.calculator.privacy.vault.files.MediaScanListener;
import com.calculator.privacy.vault.files.MediaScanner;
import com.calculator.privacy.vault.model.hidefile.FileGroup;
import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;
import java.util.HashMap;

public final class GroupingPresenter implements MediaScanListener {
    private GroupCallback listener;
    public AlbumListLoader model;

    public GroupingPresenter(GroupCallback callback) {
        this.listener = callback;
        this.model = new MediaScanner();
    }

    @Override
    public void onMediaLoaded(ArrayList<LocalFile> items) {
        HashMap<String,FileGroup> groups = new HashMap<>();
        for (LocalFile file : items) {
            FileGroup group;
            String key = file.name;
            // Files sharing a name join the first one's group and only raise its count, while the
            // group's file and md5 key stay those of the first file seen; for names a, b, a the
            // result is group a with count 2 and group b with count 1.
            if (groups.containsKey(key)) {
                group = groups.get(key);
                group.count++;
            } else {
                group = new FileGroup();
                group.file = file;
                group.name = file.name;
                group.key = file.md5;
                group.count = 1;
                groups.put(key, group);
            }
        }
        // Group order follows HashMap iteration, not scan order, and an empty scan still delivers
        // an empty list.
        ArrayList<FileGroup> list = new ArrayList<>();
        list.addAll(groups.values());
        listener.onGroupsLoaded(list);
    }
}
