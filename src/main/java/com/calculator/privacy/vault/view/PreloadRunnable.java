package com.calculator.privacy.vault.view;

import android.os.Message;

import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.io.File;

/**
 * Runs on the adapter's executor. If the item's file exists, it posts message 3 for this position.
 * The handler then shows the GIF only if that position is still the current page.
 */
final class PreloadRunnable implements Runnable {
	final GalleryPagerAdapter adapter;
	final int position;

	PreloadRunnable(GalleryPagerAdapter paramGalleryPagerAdapter, int paramInt) {
		this.adapter = paramGalleryPagerAdapter;
		this.position = paramInt;
	}

	@Override
	public final void run() {
		LocalFile localLocalFile = this.adapter.items.get(this.position);
		File localFile = localLocalFile.getFile();
		if (localFile.exists()) {
			Message localMessage = this.adapter.handler
					.obtainMessage();
			localMessage.what = 3;
			localMessage.obj = GalleryPagerAdapter
					.itemId(localLocalFile);
			localMessage.arg1 = this.position;
			this.adapter.handler.sendMessage(localMessage);
		}
	}
}
