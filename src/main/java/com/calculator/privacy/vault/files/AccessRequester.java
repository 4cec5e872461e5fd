/*
 * Declares importing local files into an album, with progress reported through a ProgressListener.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

public interface AccessRequester {
    void importFiles(ArrayList<LocalFile> files, String albumId, ProgressListener listener);
}
