/*
 * A package-private value holder: the constructor stores both values once, and code in the same
 * package reads the final fields directly.
 */
package com.calculator.privacy.vault.view.gallery.photo;

import android.graphics.RectF;

/**
 * Where a photo view showed its image, taken by getInfo for the zoom in and out of the gallery:
 * the image's rect in window coordinates and its rotation.
 */
public class PhotoViewInfo {
    final RectF imageRect;
    final float degrees;

    PhotoViewInfo(RectF imageRect, float degrees) {
        this.imageRect = imageRect;
        this.degrees = degrees;
    }
}
