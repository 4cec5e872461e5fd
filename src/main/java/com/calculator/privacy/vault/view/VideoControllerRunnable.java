package com.calculator.privacy.vault.view;

/**
 * Hides the controller of the last video the adapter started.
 */
final class VideoControllerRunnable implements Runnable {
	final GalleryPagerAdapter adapter;

	VideoControllerRunnable(GalleryPagerAdapter paramGalleryPagerAdapter) {
		this.adapter = paramGalleryPagerAdapter;
	}

	@Override
	public final void run() {
		this.adapter.videoView.getMediaController().hide();
	}
}
