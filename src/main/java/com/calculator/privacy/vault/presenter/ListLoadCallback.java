/*
 * Receives the list of local files that LoadPresenter gets from a media scan.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

public interface ListLoadCallback {
    void onListLoaded(ArrayList<LocalFile> list);
}
