/*
 * Shares selected vault items through a DialogPresenter picked by SettingsChecker and drives an
 * ActivityView. The selection size sets the progress maximum, and progress, failure, cancel and
 * the cancellation query are relayed between sharer and view. A finished share launches the
 * returned intent after scheduling a delayed cleanup. The static clearCacheAsync runs
 * VaultFiles.clearExpiredShares on a new thread and can also be called from outside.
 */
package com.calculator.privacy.vault.presenter;

import android.content.Context;
import android.content.Intent;

import com.calculator.privacy.vault.files.DialogPresenter;
import com.calculator.privacy.vault.files.FileShareCopier;
import com.calculator.privacy.vault.files.FileShareExporter;
import com.calculator.privacy.vault.files.ShareListener;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.SettingsChecker;
import com.calculator.privacy.vault.util.VaultFiles;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class SessionPresenter implements ShareListener {

    private DialogPresenter model;
    private ActivityView listener;

    public SessionPresenter(ActivityView callback) {
        listener = callback;
        model = SettingsChecker.isCheckPassed() ? new FileShareCopier() : new FileShareExporter();
    }

    public void loadItems(Context context, CharSequence filename, ArrayList<HideFileBean> selected_items) {

        // The maximum is set before shareFiles, so progress updates from the sharer have a range
        // to fill.
        listener.setProgress(selected_items.size());
        model.shareFiles(context, filename, selected_items, this);
    }

    @Override
    public void onProgress(int progress, int max) {
        listener.onRangeUpdate(progress, max);
    }

    @Override
    public void onFailed() {
        listener.hideLoading();
    }

    /**
     * The one-shot cleanup is armed before the share intent launches. 1000 * 60 * 30 = 1,800,000
     * ms, which is 30 minutes. Every finished share starts its own Timer and thread, cancelled once
     * its one task has run.
     */
    @Override
    public void onFinished(Intent intent, int requestCode) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                clearCacheAsync();
                timer.cancel();
            }
        }, 1000 * 60 * 30);
        listener.startIntent(intent, requestCode);
    }

    @Override
    public void onCancelled() {
        listener.showLoading();
    }

    @Override
    public boolean isCancelled() {
        return listener.isCancelled();
    }

    public static void clearCacheAsync() {
        // A new thread per call keeps the file cleanup off the caller's thread, including the
        // Timer thread that calls it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VaultFiles.clearExpiredShares();
            }
        }).start();
    }
}
