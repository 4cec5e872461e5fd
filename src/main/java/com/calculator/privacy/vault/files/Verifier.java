/*
 * Declares renaming an album, with the answer sent through a RenameCallback.
 */
package com.calculator.privacy.vault.files;

public interface Verifier {
    void renameAlbum(String albumId, String newName, RenameCallback callback);
}
