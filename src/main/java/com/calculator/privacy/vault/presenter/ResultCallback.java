/*
 * Receives FolderPresenter's three access outcomes; onResult carries the granted files.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

public interface ResultCallback {
    void onDataError();

    void onDataLoaded();

    void onResult(ArrayList<LocalFile> list);
}
