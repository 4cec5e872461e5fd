package com.calculator.privacy.vault.files;

/**
 * Loads the albums of account accName and reports them to listener.
 */
public interface AlbumListLoader {
    void loadAlbums(String accName, MediaScanListener listener);
}
