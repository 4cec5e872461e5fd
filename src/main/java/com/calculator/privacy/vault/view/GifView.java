/*
 * Decodes a whole GIF into memory with android.graphics.Movie and redraws it every frame. onDraw
 * works out the frame from the time since the first draw after loading, scales the movie evenly to
 * fit, centres it and asks for the next frame. loadGif reads paths under the vault root through
 * the decrypting stream.
 */
package com.calculator.privacy.vault.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.calculator.privacy.vault.util.VaultFiles;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF fitted and centred in the view, looping.
 */
public class GifView extends View {
    /**
     * Null until a file decodes; onDraw draws nothing while it is null.
     */
    private Movie movie;
    /**
     * Zero means the clock starts at the next onDraw, so playback begins when the view is first
     * drawn, not when loading ends.
     */
    private long movieStart;
    private Callback startListener;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws on a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Told when the animation starts.
     */
    public void setStartListener(Callback listener) {
        startListener = listener;
    }

    /**
     * Files in the vault are read through the decrypting stream, files of the phone as they are.
     * A file that does not decode leaves the view empty.
     */
    public void loadGif(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // Whether to decrypt is decided by the path prefix alone.
            if (path.startsWith(VaultFiles.getVaultRoot())) {
                in = VaultFiles.decryptStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            // Bytes that do not parse as a GIF leave movie null, the same as an IOException does.
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            movie = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // A failed load clears any earlier movie, keeps the view empty and does not call the
        // listener.
        if (movie != null) {
            movieStart = 0;
            invalidate();
            if (startListener != null) {
                startListener.onCallback();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF that reports no duration loops as if it lasted 1000 ms, which also avoids a modulo
        // by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // Example: a 600x400 view and a 300x100 GIF give scale min(2, 4) = 2, so the GIF draws at
        // 600x200 with offset (0, 100).
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2.0F, (getHeight() - movie.height() * scale) / 2.0F);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Keeps the loop going: each draw schedules the next one for the following display frame.
        postInvalidateOnAnimation();
    }
}
