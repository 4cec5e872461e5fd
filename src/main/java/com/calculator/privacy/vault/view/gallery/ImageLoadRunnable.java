/*
 * Pool task for GIF pages: if the item's plain copy exists, it sends message what 3 with the
 * viewId and position, which leads to displayPicture while the page is current. Otherwise nothing
 * is sent.
 */
package com.calculator.privacy.vault.view.gallery;

import android.os.Message;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

final class ImageLoadRunnable implements Runnable {
    final GalleryPhotoAdapter adapter;
    final int position;

    ImageLoadRunnable(GalleryPhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        HideFileBean bean = adapter.items.get(position);
        if (bean.getPlainFile().exists()) {
            Message msg = adapter.handler.obtainMessage();
            msg.what = 3; // ready to display
            msg.obj = GalleryPhotoAdapter.viewId(bean);
            msg.arg1 = position;
            adapter.handler.sendMessage(msg);
        }
    }
}
