/*
 * Declares removing a list of album entries, with the outcome sent to a DeleteCallback.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileEntry;

import java.util.ArrayList;

public interface CloudDeleteListener {
    void deleteAlbums(ArrayList<HideFileEntry> albums, DeleteCallback callback);
}
