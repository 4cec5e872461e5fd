/*
 * Receives album lists: onFilesLoaded from the database loader, and onSortedFilesLoaded from the
 * oldest-first VaultFiles listing.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileEntry;

import java.util.ArrayList;

public interface FileListListener {
    void onFilesLoaded(ArrayList<HideFileEntry> albums);

    void onSortedFilesLoaded(ArrayList<HideFileEntry> albums);
}
