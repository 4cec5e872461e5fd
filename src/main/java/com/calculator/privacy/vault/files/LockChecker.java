package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

/**
 * Checks an album name against the current user's albums on SerialTaskQueue and posts the answer through
 * the application handler.
 */
public final class LockChecker implements ResultListener {
    @Override
    public final void createAlbum(final String albumName, final VerifyCallback callback) {
        SerialTaskQueue.getInstance().enqueue(new Runnable() {
            @Override public final void run() {
                String userName = AppPreferences.getInstance().getUserName();
                boolean exist = HiddenFileDatabase.getInstance().isAlbumExists(userName, albumName);
                Runnable run;
                if (exist) {
                    run = new Runnable() {
                        @Override public final void run() {
                            callback.onSuccess();
                        }
                    };
                } else {
                    // When no album matches, one is created under this name, keyed by the current
                    // millisecond time, and onFailure is still reported.
                    String uuid = Long.toString(System.currentTimeMillis());
                    HiddenFileDatabase.getInstance().insertAlbum(userName, uuid, albumName);
                    run = new Runnable() {
                        @Override public final void run() {
                            callback.onFailure();
                        }
                    };
                }
                CalculatorApplication.getInstance().handler.post(run);
            }
        });
    }
}
