/*
 * Posted by AsyncVerifier.renameAlbum after media has moved to the new album name; running it
 * calls onSuccess on the handler's thread.
 */
package com.calculator.privacy.vault.files;

final class VerifyPassedRunnable implements Runnable {
    final AsyncVerifier verifier;
    final RenameCallback callback;

    VerifyPassedRunnable(AsyncVerifier asyncVerifier, RenameCallback renameCallback) {
        this.verifier = asyncVerifier;
        this.callback = renameCallback;
    }

    @Override
    public final void run() {
        callback.onSuccess();
    }
}
