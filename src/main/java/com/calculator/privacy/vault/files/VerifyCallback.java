/*
 * Result of PasswordChecker.createAlbum: onSuccess for a taken name, onFailure after the folder is
 * created.
 */
package com.calculator.privacy.vault.files;

public interface VerifyCallback {

    void onSuccess();

    void onFailure();
}
