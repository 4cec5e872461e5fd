/*
 * A BitmapDrawable that also carries the string key it was created under, readable within this
 * package.
 */
package com.calculator.privacy.vault.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class TaggedBitmapDrawable extends BitmapDrawable {
    final String key;

    public TaggedBitmapDrawable(Resources resources, Bitmap bitmap, String key) {
        super(resources, bitmap);
        this.key = key;
    }
}
