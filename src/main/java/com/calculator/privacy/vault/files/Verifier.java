package com.calculator.privacy.vault.files;

/**
 * AsyncVerifier implements this off the calling thread and replies through the RenameCallback.
 */
public interface Verifier {
    void verify(String p0, String p1, RenameCallback p2);
}
