/*
 * Declares loading the album list, delivered to a FileListListener.
 */
package com.calculator.privacy.vault.files;

public interface DataListener {
    void loadAlbums(FileListListener listener);
}
