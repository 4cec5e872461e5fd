/*
 * Computes the BitmapFactory sample factor that BitmapCache uses between its bounds-only decode
 * and its real decode.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.BitmapFactory;

public abstract class InSampleSize {
    static int calculateInSampleSize(BitmapFactory.Options options) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Starts at 1, meaning full size; any change only doubles it, so the result stays a power
        // of two.
        int inSampleSize = 1;
        if (outHeight > Integer.MAX_VALUE || outWidth > Integer.MAX_VALUE) {
            for (; outHeight / inSampleSize > Integer.MAX_VALUE && outWidth / inSampleSize > Integer.MAX_VALUE; inSampleSize *= 2) {
            }
            for (long pixels = outWidth / inSampleSize * outHeight / inSampleSize; pixels > 4L; pixels /= 4L) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
