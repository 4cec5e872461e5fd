/*
 * Receives a loaded file list together with its photo and video counts.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

public interface LoadedListener {
    void onLoaded(ArrayList<HideFileBean> files, int photos, int videos);
}
