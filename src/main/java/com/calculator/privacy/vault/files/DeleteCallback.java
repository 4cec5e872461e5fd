/*
 * Single completion signal for album deletion, posted through the application handler by both
 * deleters.
 */
package com.calculator.privacy.vault.files;

public interface DeleteCallback {
    void onComplete();
}
