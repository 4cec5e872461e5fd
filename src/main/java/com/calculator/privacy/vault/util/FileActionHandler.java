/*
 * Declares hide, unhide, restore and delete operations on a file path, each given an Android
 * Context.
 */
package com.calculator.privacy.vault.util;

import android.content.Context;

public interface FileActionHandler {
    void hideFile(Context context, String filePath);

    void unhideFile(Context context, String filePath);

    void restoreFile(Context context, String filePath);

    void deleteFile(Context context, String filePath);
}
