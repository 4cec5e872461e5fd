package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.HideFileEntry;

import java.util.ArrayList;

/**
 * Unsorted and sorted lists both arrive through onRemoved.
 */
public interface AlbumCallback {
    void onRemoved(ArrayList<HideFileEntry> list);

    void onAdded(ArrayList<HideFileEntry> list);
}
