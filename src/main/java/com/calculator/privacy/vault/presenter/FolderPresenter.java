/*
 * Hands files and an album name to a VaultAccessChecker and maps its three outcomes onto
 * ResultCallback: not logged in goes to onDataLoaded, granted goes to onResult with the files, and
 * a missing album goes to onDataError.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.AccessChecker;
import com.calculator.privacy.vault.files.VaultAccessChecker;
import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

/**
 * Checks the login and the target album before local files are imported. Each access outcome maps
 * to exactly one result callback method.
 */
public final class FolderPresenter implements AccessChecker.AccessCallback {
    private ResultCallback listener;
    private AccessChecker model;

    public FolderPresenter(ResultCallback resultCallback) {
        this.listener = resultCallback;
        this.model = new VaultAccessChecker();
    }

    public void checkAccess(ArrayList<LocalFile> files, String albumName) {
        model.checkAccess(files, albumName, this);
    }

    @Override
    public void onNotLoggedIn() {
        // Each outcome checks for a null listener, so a presenter built with a null callback drops
        // results without failing.
        if (listener != null) {
            listener.onDataLoaded();
        }
    }

    @Override
    public void onGranted(ArrayList<LocalFile> files) {
        if (listener != null) {
            listener.onResult(files);
        }
    }

    @Override
    public void onAlbumMissing() {
        if (listener != null) {
            listener.onDataError();
        }
    }
}
