/*
 * Declares a callback that copy loops poll to stop early.
 */
package com.calculator.privacy.vault.util;

public final class CopyControl {
    public interface Cancellable {
        boolean isCancelled();
    }
}
