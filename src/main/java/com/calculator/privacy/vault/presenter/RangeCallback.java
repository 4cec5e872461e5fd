package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

/**
 * Receives an album's items with their photo and video counts.
 */
public interface RangeCallback {
    void onFilesLoaded(ArrayList<HideFileBean> list, int photos, int videos);
}
