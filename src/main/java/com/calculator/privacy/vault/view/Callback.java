/*
 * Single no-argument callback interface for notifying completion.
 */
package com.calculator.privacy.vault.view;

public interface Callback {

    void onCallback();

}
