package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

import java.util.ArrayList;

public final class VaultAccessChecker implements AccessChecker {
    
    /**
     * Runs synchronously on the caller's thread and calls exactly one callback method.
     */
    @Override
    public final void checkAccess(ArrayList<LocalFile> files, String album, AccessCallback callback) {
        AppPreferences prefs = AppPreferences.getInstance();
        String user = prefs.getUserName();
        boolean isLoggedIn = prefs.isLogin();
        // The album lookup runs even when the user is logged out. The login check still takes
        // precedence, and a missing album reports onAlbumMissing.
        boolean exists = HiddenFileDatabase.getInstance().isAlbumExists(user, album);

        if (!isLoggedIn) {
            callback.onNotLoggedIn();
        } else if (!exists) {
            callback.onAlbumMissing();
        } else {
            callback.onGranted(files);
        }
    }
}
