/*
 * Posted by AsyncVerifier.renameAlbum when the new name already exists as an album; running it
 * calls onFailure on the handler's thread.
 */
package com.calculator.privacy.vault.files;

final class VerifyFailedRunnable implements Runnable {
    final AsyncVerifier verifier;
    final RenameCallback callback;

    VerifyFailedRunnable(AsyncVerifier asyncVerifier, RenameCallback renameCallback) {
        this.verifier = asyncVerifier;
        this.callback = renameCallback;
    }

    @Override
    public final void run() {
        callback.onFailure();
    }
}
