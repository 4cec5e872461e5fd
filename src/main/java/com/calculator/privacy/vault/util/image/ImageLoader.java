/*
 * Loads images for ImageViews on one background thread, with a memory-cache fast path on the
 * caller's thread. load shows a cached bitmap at once, or else shows the placeholder and queues
 * the request. The worker takes requests in order, checks BitmapCache, calls loadBitmap on a miss
 * and posts the result to the application handler. Each ImageAction writes its key into the view's
 * tag, and the worker drops results whose view has since been tagged for another key. The worker
 * shares the queue, which is guarded by its own monitor; cancelAll ends the worker and empties
 * both the queue and the memory cache.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calculator.privacy.vault.CalculatorApplication;

import java.util.ArrayList;

public final class ImageLoader {

    /**
     * Names the current worker. A worker exits once this no longer refers to it, so setting it to
     * null or replacing it retires the old one.
     */
    private volatile Thread thread;
    private int priority;
    boolean stopped;

    final ArrayList<ImageAction> queue;

    public ImageLoader() {
        queue = new ArrayList<>();
        // One below normal, so decoding competes less with the main thread.
        priority = Thread.NORM_PRIORITY - 1;
    }

    private static TaggedBitmapDrawable createDrawable(Bitmap bitmap, ImageAction request) {
        return new TaggedBitmapDrawable(CalculatorApplication.getInstance().getResources(),
                bitmap, request.key);
    }

    public final void load(ImageAction request) {
        if (thread == null) {
            stopped = false;
            thread = new Thread(new LoadingWorker());
            thread.setName(getClass().getSimpleName());
            thread.setPriority(priority);
            thread.start();
        }

        // Keeps at most one queued request per view: a pending request for the same view is
        // dropped, because the new one has already overwritten the view's tag.
        removeRequest(request);

        Drawable drawable = request.view.getDrawable();
        if (drawable != null && (drawable instanceof TaggedBitmapDrawable)) {
            // An image already shown under this key needs neither a reload nor a placeholder.
            if (((TaggedBitmapDrawable) drawable).key.equals(request.key)) return;
        }

        BitmapCache cache = BitmapCache.getInstance();

        // look up the memory cache only
        BitmapDrawable cached = cache.memoryCache != null ? cache.memoryCache.get(request.key) : null;
        Bitmap bitmap = cached != null ? cached.getBitmap() : null;
        if (bitmap != null) {
            request.showDrawable(createDrawable(bitmap, request));
            return;//return from memory cache
        }
        request.showPlaceholder();
        synchronized (queue) {
            queue.add(request);
            queue.notifyAll();
        }
    }

    private boolean removeRequest(ImageAction request) {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).view == request.view) {
                    queue.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public final void cancelAll() {
        synchronized (queue) {
            stopped = true;
            queue.notifyAll();
            queue.clear();
        }

        if (thread != null) thread = null;
        BitmapCache cache = BitmapCache.getInstance();
        if (cache.memoryCache != null) cache.memoryCache.evictAll();
    }

    final class LoadingWorker implements Runnable {

        @Override
        public final void run() {
            while (true) {
                final ImageAction request;
                synchronized (queue) {
                    // Checked under the lock so that the notifyAll in cancelAll wakes a waiting
                    // worker straight into an exit.
                    if (stopped || thread != Thread.currentThread()) return;
                    if (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                    request = queue.remove(0);
                }

                Bitmap bitmap = null;
                // A view retagged for another key fails this test, and the slow load is skipped.
                boolean valid = request.view.getTag() instanceof String &&
                        ((String) request.view.getTag()).equals(request.key);

                if (valid) {
                    bitmap = BitmapCache.getInstance().getBitmap(request.key);

                    if (bitmap == null) {
                        bitmap = request.loadBitmap();

                        if (bitmap != null) {
                            BitmapCache.getInstance().putBitmap(request.key, new BitmapDrawable(bitmap));
                        }
                    }
                }

                // Checked again after the slow load, so a cancelled loader posts nothing, even when a
                // later load has started a new thread.
                if (stopped || thread != Thread.currentThread()) return;

                final Bitmap loaded = bitmap;

                // Tested again because the view may have been retagged during the load. A stale
                // result is not shown, but it stays cached.
                valid = request.view.getTag() instanceof String &&
                        ((String) request.view.getTag()).equals(request.key);

                if (valid) {
                    CalculatorApplication.getInstance().handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (loaded != null) request.showDrawable(createDrawable(loaded, request));
                            else request.showPlaceholder();
                        }
                    });
                }
            }
        }
    }

    public static abstract class ImageAction {

        public ImageView view;
        public String key;

        /**
         * Tagging the view here is what lets the worker match a result to the view's current
         * request.
         */
        public ImageAction(ImageView imageView, String key) {
            this.view = imageView;
            this.key = key;
            view.setTag(key);
        }

        public void showDrawable(Drawable drawable) {
            view.setImageDrawable(drawable);
        }

        public abstract void showPlaceholder();

        public abstract Bitmap loadBitmap();
    }
}
