package com.calculator.privacy.vault.view.gallery;

final class VideoStartRunnable implements Runnable {
    final com.calculator.privacy.vault.view.gallery.GalleryPhotoAdapter adapter;

    VideoStartRunnable(com.calculator.privacy.vault.view.gallery.GalleryPhotoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Needs currentVideoView, which is set only once a video has started playing.
        adapter.currentVideoView.getMediaController().hide();
    }
}
