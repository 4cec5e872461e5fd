/*
 * Deletes pending vault items through a Deleter picked by SettingsChecker and reports to the
 * adapter. The adapter gets the count before the work starts, range changes while it runs, and
 * either the deleted items at the end or a refresh on cancellation.
 */
package com.calculator.privacy.vault.presenter;

import com.calculator.privacy.vault.files.CloudFileDeleter;
import com.calculator.privacy.vault.files.DeleteProgressListener;
import com.calculator.privacy.vault.files.Deleter;
import com.calculator.privacy.vault.files.LocalFileDeleter;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.SettingsChecker;

import java.util.ArrayList;

public final class GroupPresenter implements DeleteProgressListener {

    /**
     * Public field; reassigning it after construction changes which deleter loadItems uses.
     */
    public Deleter model;
    public AdapterCallback listener;

    public GroupPresenter(AdapterCallback adapterCallback) {
        this.listener = adapterCallback;
        this.model = SettingsChecker.isCheckPassed() ? new CloudFileDeleter() : new LocalFileDeleter();
    }

    /**
     * The adapter answers cancellation, not the deleter.
     */
    @Override
    public boolean isCancelled() {
        return listener.isCancelled();
    }

    @Override
    public void onCancelled() {
        listener.onRefresh();
    }

    @Override
    public void onFinished(ArrayList<HideFileBean> deleted_items, int result) {
        listener.onItemsInserted(deleted_items, result);
    }

    @Override
    public void onProgress(int deleted_item_size, int result) {
        listener.onItemRangeChanged(deleted_item_size, result);
    }

    public void loadItems(ArrayList<HideFileBean> items_pending_deletion) {
        // The count goes out before saveFiles, so the adapter knows the total before any progress
        // call arrives.
        listener.onItemRemoved(items_pending_deletion.size());
        model.saveFiles(items_pending_deletion, this);
    }
}
