/*
 * Supplies an ImageLoader action for a hidden vault file, keyed by the item's uuid, that shows a
 * default file background until loaded. It builds the bitmap through VaultFiles.getThumbnail only
 * when the plain file or its thumbnail file exists on disk, returning null otherwise. When the
 * target view is an AnimatorPhotoView, the item is handed to it before the drawable is shown.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.VaultFiles;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;

public class FileImageAction extends ImageLoader.ImageAction {
    private HideFileBean item;

    public FileImageAction(ImageView view, HideFileBean item) {
        super(view, item.uuid);
        this.item = item;
    }

    @Override
    public void showPlaceholder() {
        view.setImageResource(R.drawable.file_default_bg);
    }

    @Override
    public final void showDrawable(Drawable drawable) {
        if (view instanceof AnimatorPhotoView) {
            ((AnimatorPhotoView) view).setRotatable(item);
        }
        super.showDrawable(drawable);
    }

    @Override
    public final Bitmap loadBitmap() {
        if (item.getPlainFile().exists() || item.getThumbnailFile().exists()) {
            return VaultFiles.getThumbnail(item);
        }
        return null;
    }
}
