package com.calculator.privacy.vault.files;

/**
 * Loads the device's media of bucket bucketId, or of every bucket when it is null, and reports them
 * to listener.
 */
public interface AlbumListLoader {
    void loadMedia(String bucketId, MediaScanListener listener);
}
