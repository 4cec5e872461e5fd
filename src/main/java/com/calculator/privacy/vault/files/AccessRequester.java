package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.util.ArrayList;

/**
 * Single-method interface taking local files, a String and a ProgressListener.
 */
public interface AccessRequester {
    void requestAccess(ArrayList<LocalFile> p0, String p1, ProgressListener p2);
}
