package com.calculator.privacy.vault.user.view;

/**
 * Callbacks for a start screen; StartActivity does not implement this interface.
 */
public interface StartView {
    void showLoading();

    void hideLoading();

    void showError(String error);

    void onSignUpEnabled();

    void onSignUpDisabled();

    void showPolicy();

    void navigateToPinCode();

    void navigateToTheme();

    void finishView();

}
