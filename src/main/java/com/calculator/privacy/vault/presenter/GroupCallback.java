/*
 * Receives the file groups that GroupingPresenter builds from a media scan.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.FileGroup;

import java.util.ArrayList;

public interface GroupCallback {
    void onGroupsLoaded(ArrayList<FileGroup> groups);
}
