/*
 * Declares the actions a PIN screen offers: PIN error messages, user creation, opening either
 * vault, and closing.
 */
package com.calculator.privacy.vault.user.view;

public interface StartView {
    void showWrongPin();

    void showEmptyPin();

    void createUser(String userName);

    void showInvalidLength();

    void showPinMismatch();

    void finishWithRealPin();

    void openVault();

    void openFakeVault();

    void finishView();

}
