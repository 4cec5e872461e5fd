/*
 * Declares the PIN operations a view can request; each takes the raw input and a DesCipher, and
 * results are reported back rather than returned.
 */
package com.calculator.privacy.vault.user.presenter;

import com.calculator.privacy.vault.util.DesCipher;

/**
 * Presenter interface for PIN management.
 */
public interface PinPresenter {
    void registerUser(String realPin, String confirmPin, DesCipher cipher);
    void verifyRealPin(String realPin, DesCipher cipher);
    void verifyShamPin(String shamPin, DesCipher cipher);
    void validateNewPin(String newPin, String confirmPin, DesCipher cipher);
    void changeShamPin(String newPin, String confirmPin, DesCipher cipher);
    void detach();
}
