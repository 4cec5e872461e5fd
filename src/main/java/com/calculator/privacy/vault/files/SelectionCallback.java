/*
 * Declares removing a list of hidden files, answered through a RemoveCallback.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

public interface SelectionCallback {
    void removeFiles(ArrayList<HideFileBean> files, RemoveCallback callback);
}
