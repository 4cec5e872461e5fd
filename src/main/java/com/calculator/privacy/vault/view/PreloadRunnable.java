/*
 * Pool task that GalleryPagerAdapter submits for a GIF page. If the item's file exists, it posts
 * message 3 with the position and the Integer itemId, and the handler then loads the GIF only if
 * that position is still current; if the file is missing, nothing is sent.
 */
package com.calculator.privacy.vault.view;

import android.os.Message;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.io.File;

final class PreloadRunnable implements Runnable {
	final GalleryPagerAdapter adapter;
	final int position;

	PreloadRunnable(GalleryPagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void run() {
		LocalFile item = this.adapter.items.get(this.position);
		File file = item.getFile();
		if (file.exists()) {
			Message msg = this.adapter.handler
					.obtainMessage();
			msg.what = 3;
			msg.obj = GalleryPagerAdapter
					.itemId(item);
			msg.arg1 = this.position;
			this.adapter.handler.sendMessage(msg);
		}
	}
}
