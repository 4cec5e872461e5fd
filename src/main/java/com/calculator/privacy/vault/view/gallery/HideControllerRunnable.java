/*
 * Hides the playback controls of the video that the gallery adapter is showing; it holds the
 * adapter to reach that video view.
 */
package com.calculator.privacy.vault.view.gallery;

final class HideControllerRunnable implements Runnable {
    final GalleryPhotoAdapter adapter;

    HideControllerRunnable(GalleryPhotoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Needs currentVideoView, which is set only once a video has started playing.
        adapter.currentVideoView.getMediaController().hide();
    }
}
