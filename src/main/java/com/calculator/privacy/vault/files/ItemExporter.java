/*
 * Declares moving hidden files into an album, with completion sent to a DoneListener.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

public interface ItemExporter {
    void moveFiles(ArrayList<HideFileBean> files, String albumId, DoneListener listener);
}
