/*
 * Wraps one fingerprint session. startListening opens it with a fresh CancellationSignal and
 * passes each match or mismatch to the FingerprintCallback given at construction, and
 * stopListening cancels it.
 */
package com.calculator.privacy.vault.fingerprint;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.calculator.privacy.vault.CalculatorApplication;

/**
 * Listens for a finger on the sensor between startListening and stopListening.
 */
public final class FingerprintAuthenticator {
    private final FingerprintCallback callback;
    /**
     * Null while no session is open; stopListening clears it, so calling it again does nothing.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(FingerprintCallback callback) {
        this.callback = callback;
    }

    public final void startListening() {
        // Cancels any session still open, so two starts never leave two listeners on the sensor.
        stopListening();
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(CalculatorApplication.getInstance()).authenticate(null, 0,
                cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onFailed();
                    }
                }, null);
    }

    public final void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
