/*
 * Builds a bottom overlay bar in code, holding a play/pause button and a seek bar scaled 0 to
 * 1000, and drives whatever MediaPlayerControl sits in the public player field. show() makes it
 * visible, tells the callback, restarts the hide timer and starts a once-a-second progress poll.
 * hide() cancels the timer and tells the callback. The poll ends on its own once the view is no
 * longer shown. UniversalVideoView.setMediaController assigns the player, and that must happen
 * before the button is tapped.
 */
package com.calculator.privacy.vault.view.gallery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.calculator.privacy.vault.view.gallery.photo.listener.PhotoViewCallback;

/**
 * Play/pause and a seek bar over the video. Shown, it hides itself after 3 s; the bars of the
 * gallery follow it.
 */
public class UniversalMediaController extends FrameLayout {
    /**
     * Milliseconds the controller stays up after the last show() before hideRunnable hides it.
     */
    private static final int SHOW_TIME = 3000;
    /**
     * UniversalVideoView.setMediaController sets this; the button, the seek bar and the poll all
     * read and drive playback through it.
     */
    public MediaController.MediaPlayerControl player;
    /** Where the user last paused. */
    public int pausedPosition;
    private PhotoViewCallback touchCancelListener;
    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second only while a player exists, the view is shown and the
            // duration is known, so hiding the view ends the loop. The progress is the position in
            // thousandths of the duration: 15 s into a 60 s video gives 1000*15000/60000 = 250.
            // The long multiplication keeps 1000 * position from overflowing int on videos longer
            // than about 35 minutes.
            if (player != null && isShown() && player.getDuration() > 0) {
                seekBar.setProgress((int) (1000L * player.getCurrentPosition() / player.getDuration()));
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(0);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        bar.addView(playPauseButton);
        seekBar = new SeekBar(context);
        // Thousandths of the duration, the same scale progressRunnable writes and
        // onProgressChanged reads back.
        seekBar.setMax(1000);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    // The position is read after pausing, so pausedPosition holds where playback
                    // actually stopped.
                    pausedPosition = player.getCurrentPosition();
                } else {
                    player.start();
                }
                updatePausePlay();
                // Calling show() again restarts the 3 s hide timer, so the bar stays up after the
                // tap.
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // Only user drags seek, because the poll's own setProgress calls arrive with
                    // fromUser false. The inverse scaling turns progress 250 in a 60 s video into
                    // seekTo(60000*250/1000 = 15000 ms).
                    player.seekTo((int) ((long) player.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Holding the thumb cancels the auto-hide so the bar cannot vanish mid-drag;
                // onStopTrackingTouch re-arms it through show().
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
    }

    /**
     * Told true when the controller shows and false when it hides.
     */
    public void setOnTouchCancelListener(PhotoViewCallback listener) {
        touchCancelListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        updatePausePlay();
        if (touchCancelListener != null) {
            touchCancelListener.setBarsVisible(true);
        }
        // Removing before posting makes repeated show() calls reset the timer instead of stacking
        // several hides.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIME);
        // In the same way, only one progress loop runs, however often show() is called.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
    }

    public void hide() {
        setVisibility(GONE);
        // The progress poll is not removed here; it stops at its next run because isShown() is
        // then false.
        removeCallbacks(hideRunnable);
        if (touchCancelListener != null) {
            touchCancelListener.setBarsVisible(false);
        }
    }

    public void updatePausePlay() {
        // The pause icon shows only while playing; with no player yet, the play icon is shown.
        boolean playing = player != null && player.isPlaying();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
