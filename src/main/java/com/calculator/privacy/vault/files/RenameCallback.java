/*
 * Outcome of an album rename: failure means the new name was already taken.
 */
package com.calculator.privacy.vault.files;

public interface RenameCallback {
    void onSuccess();
    void onFailure();
}
