/*
 * Reports whether the running platform has File.getUsableSpace, added in Gingerbread.
 */
package com.calculator.privacy.vault.util.image;

import android.os.Build;

public final class BuildCompat {
    public static boolean supportsUsableSpace() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
