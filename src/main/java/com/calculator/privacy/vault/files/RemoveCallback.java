/*
 * Completion signal for both hidden-file removers, posted through the application handler.
 */
package com.calculator.privacy.vault.files;

public interface RemoveCallback {
    void onDone();
}
