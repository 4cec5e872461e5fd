/*
 * Wraps VideoView so it pairs with one UniversalMediaController: setMediaController links the two
 * both ways, startPlayback starts the video and refreshes the button icon, and each touch-down
 * toggles the controller. Only startPlayback sets playbackStarted, and nothing here clears it.
 */
package com.calculator.privacy.vault.view.gallery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * The gallery's video player, on the platform VideoView; a tap shows or hides its controller.
 */
public class UniversalVideoView extends VideoView {
    private UniversalMediaController mediaController;
    private boolean playbackStarted;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        // Gives the controller this view as its player, so its button and seek bar act on this
        // video.
        controller.player = this;
    }

    public UniversalMediaController getMediaController() {
        return mediaController;
    }

    public void startPlayback() {
        playbackStarted = true;
        start();
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
    }

    /**
     * True once playback has started, while playing or paused.
     */
    public boolean isVideoPlaying() {
        return playbackStarted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            if (mediaController.isShown()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        // Returning true for every event claims the whole gesture, so touches do not fall through
        // to parent views.
        return true;
    }
}
