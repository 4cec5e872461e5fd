/*
 * Validates PIN input and reports each outcome through a per-flow callback instead of a return
 * value. Each operation has its own callback interface listing only the outcomes it can produce;
 * in PinCheckerImpl, registration and sham PIN changes also store the result, while new real PIN
 * validation only hands back the encrypted value.
 */
package com.calculator.privacy.vault.user.verify;

import com.calculator.privacy.vault.util.DesCipher;

public interface PinChecker {
    void registerUser(String realPin, String confirmPin, DesCipher cipher, RegisterCallback callback);
    void verifyRealPin(String realPin, DesCipher cipher, RealPinCallback callback);
    void verifyShamPin(String shamPin, DesCipher cipher, ShamPinCallback callback);
    void validateNewPin(String newRealPin, String confirmRealPin, DesCipher cipher, NewPinCallback callback);
    void changeShamPin(String newShamPin, String confirmShamPin, DesCipher cipher, PinChangeCallback callback);
    public static interface RegisterCallback {
        void onEmpty();

        void onInvalidLength();

        void onMismatch();

        void onRegistered();
    }

    public static interface RealPinCallback {
        void onEmpty();

        void onWrongPin();

        void onRealPinMatched();
    }

    public static interface ShamPinCallback {
        void onEmpty();

        void onWrongPin();

        void onShamPinMatched();
    }

    /**
     * onValid carries the cipher's output for the new PIN, not the raw input.
     */
    public static interface NewPinCallback {
        void onEmpty();

        void onValid(String encryptedPin);

        void onInvalidLength();

        void onMismatch();
    }

    public static interface PinChangeCallback {
        void onEmpty();

        void onInvalidLength();

        void onMismatch();

        void onChanged();
    }
}
