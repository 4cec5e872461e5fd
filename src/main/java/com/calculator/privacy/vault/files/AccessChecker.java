/*
 * Declares an access check that answers through exactly one of three callbacks: not logged in,
 * granted with the file list, or album missing.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

public interface AccessChecker {
    void checkAccess(ArrayList<LocalFile> p0, String p1, AccessCallback p2);

    public interface AccessCallback {
        void onNotLoggedIn();

        void onGranted(ArrayList<LocalFile> p0);

        void onAlbumMissing();
    }
}
