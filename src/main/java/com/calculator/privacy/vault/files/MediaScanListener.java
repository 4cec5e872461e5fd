package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

/**
 * Receives the media items found by a scan.
 */
public interface MediaScanListener {

    /**
     * Called with the scanned images and videos, most recently modified
     * first. The list may be empty.
     *
     * @param mediaFiles the collection of discovered media items
     */
    void onMediaLoaded(ArrayList<LocalFile> mediaFiles);
}
