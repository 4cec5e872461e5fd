/*
 * Two entry points for a background restore: an explicit item list, or every item in the given
 * albums.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;

import java.util.ArrayList;

public interface Deleter {
    void saveFiles(ArrayList<HideFileBean> items, DeleteProgressListener callback);

    void saveAlbums(ArrayList<HideFileEntry> albums, DeleteProgressListener callback);
}
