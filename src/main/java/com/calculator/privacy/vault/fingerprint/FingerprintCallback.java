/*
 * Success or mismatch of one attempt, each through its own method.
 */
package com.calculator.privacy.vault.fingerprint;

/**
 * Result of one fingerprint attempt, delivered on the main thread.
 */
public interface FingerprintCallback {
    void onFailed();

    void onSucceeded();
}
