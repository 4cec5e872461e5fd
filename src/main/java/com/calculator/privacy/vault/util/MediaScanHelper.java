/*
 * Each method deletes media store rows whose DATA column exactly equals the given path.
 */
package com.calculator.privacy.vault.util;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Drops the media store row of an image or a video that was moved into the vault, so the phone's
 * gallery stops listing its old path.
 */
final class MediaScanHelper {

    void removeImageEntry(Context context, String path) {
        // Deletes nothing when no row matches the path, for example a file that was never scanned;
        // the returned count is not used.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    void removeVideoEntry(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }
}
