/*
 * Image action for a local file keyed by its path: the placeholder clears the view, and loading
 * builds a video thumbnail or decodes the file from that path depending on isVideo.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

public final class FileThumbnailAction extends ImageLoader.ImageAction {
    private LocalFile item;

    public FileThumbnailAction(ImageView view, LocalFile item) {
        super(view, item.path);
        this.item = item;
    }

    @Override
    public final void showPlaceholder() {
        view.setImageBitmap(null);
    }

    @Override
    public final Bitmap loadBitmap() {
        return this.item.isVideo ? ThumbnailDecoder.createThumbnail(this.key) : ThumbnailDecoder.decodeFileFallback(this.key);
    }
}
