/*
 * Static helpers that turn a File into its absolute path and pass it, with the application
 * instance as Context, to a new MediaScanner's hide or restore call.
 */
package com.calculator.privacy.vault.util;

import com.calculator.privacy.vault.CalculatorApplication;

import java.io.File;

public final class FileActions {
    public static void hideFile(File file) {
        String filePath = file.getAbsolutePath();
        MediaScanner mediaScanner = new MediaScanner();
        mediaScanner.hideFile(CalculatorApplication.getInstance(), filePath);
    }

    public static void restoreFile(File file) {
        String filePath = file.getAbsolutePath();
        MediaScanner mediaScanner = new MediaScanner();
        mediaScanner.restoreFile(CalculatorApplication.getInstance(), filePath);
    }
}
