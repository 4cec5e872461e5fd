/*
 * Declares creating an album by name, answered through a VerifyCallback.
 */
package com.calculator.privacy.vault.files;

public interface ResultListener {
    void createAlbum(String albumName, VerifyCallback callback);
}
