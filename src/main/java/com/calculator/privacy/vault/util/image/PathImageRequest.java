/*
 * Image request keyed by a file path; it shows a small no-camera placeholder and loads a scaled
 * bitmap through LoginRecordManager.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.intrusion.LoginRecordManager;

public final class PathImageRequest extends ImageLoader.ImageAction {

    private String path;

    public PathImageRequest(ImageView view, String path) {
        super(view, path);
        this.path = path;
    }

    @Override
    public final void showPlaceholder() {
        view.setImageResource(R.drawable.no_camera_small);
    }

    @Override
    public final Bitmap loadBitmap() {
        Bitmap bitmap = null;

        // An empty or null path gives null, which the loader turns into the placeholder.
        if (!TextUtils.isEmpty(path)) {
            bitmap = LoginRecordManager.getInstance().loadScaledBitmap(path);
        }

        return bitmap;
    }
}
