package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

/**
 * Receives a loaded list with its selected position and line.
 */
public interface RangeCallback {
    void onRangeLoaded(ArrayList<HideFileBean> list, int p, int c);
}
