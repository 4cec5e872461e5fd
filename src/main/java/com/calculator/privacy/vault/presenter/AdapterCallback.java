/*
 * Adapter-side callbacks that GroupPresenter drives while deleting items, including the
 * cancellation query it forwards.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

public interface AdapterCallback {
    void onItemRemoved(int count);

    void onRefresh();

    void onItemRangeChanged(int pos, int count);

    void onItemsInserted(ArrayList<HideFileBean> list, int pos);

    boolean isCancelled();
}
