/*
 * Callback that the movers post once a whole batch has finished.
 */
package com.calculator.privacy.vault.files;

public interface DoneListener {
    void onDone();
}
