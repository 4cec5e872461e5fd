/*
 * Shows the default album picture as the placeholder for a hidden file's image, and leaves
 * everything else to FileImageAction.
 */
package com.calculator.privacy.vault.util.image;

import android.widget.ImageView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;

public final class AlbumDefaultRequest extends FileImageAction {

    public AlbumDefaultRequest(ImageView imageView, HideFileBean hideFileBean) {
        super(imageView, hideFileBean);
    }

    @Override
    public final void showPlaceholder() {
        this.view.setImageResource(R.drawable.album_default_pic);
    }
}
