/*
 * Posted by resumeVideo with a 2000 ms delay, it hides the controller of whichever video the
 * adapter holds when it runs.
 */
package com.calculator.privacy.vault.view;

final class VideoControllerRunnable implements Runnable {
	final GalleryPagerAdapter adapter;

	VideoControllerRunnable(GalleryPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		this.adapter.videoView.getMediaController().hide();
	}
}
