/*
 * Mutable outcome of one restore run: the items processed, plus a status that stays 0 unless a
 * decrypt fails (2).
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

public final class DeleteResult {
    public int status = 0;
    final ArrayList<HideFileBean> deletedItems = new ArrayList<>();
}
