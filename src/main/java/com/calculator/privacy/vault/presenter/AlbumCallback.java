package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.HideFileEntry;

import java.util.ArrayList;

/**
 * Unsorted lists arrive through onRemoved and sorted lists through onAdded.
 */
public interface AlbumCallback {
    void onRemoved(ArrayList<HideFileEntry> list);

    void onAdded(ArrayList<HideFileEntry> list);
}
