/*
 * Checks the image layer under Robolectric's native graphics, so bitmaps hold real pixels. The
 * first test resets the BitmapCache singleton, stores a drawable, empties the memory cache and
 * expects getBitmap to bring it back from disk with its size and colour. The second uses Request,
 * whose loadBitmap blocks on a latch, to cancel a loader while its worker is mid-decode and start
 * a new load. It then checks that the old worker thread ends and the old view kept its
 * placeholder.
 */
package com.calculator.privacy.vault.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A loaded thumbnail outlives the memory cache: it is read back from the disk cache. A cancelled
 * loader's worker ends and shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

    @Test
    public void thumbnailComesBackFromDiskAfterMemoryIsCleared() throws Exception {
        // The singleton is reset by reflection, so this test starts from an empty cache and not
        // from one left by another test in the same process.
        Field instance = BitmapCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BitmapCache cache = BitmapCache.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertNull(cache.getBitmap("uuid-1"));

        cache.putBitmap("uuid-1", new BitmapDrawable(bitmap));
        assertNotNull(cache.memoryCache.get("uuid-1"));
        // Emptying the memory cache leaves only the disk copy, so the next lookup has to decode it
        // from disk.
        cache.memoryCache.evictAll();
        Bitmap read = cache.getBitmap("uuid-1");
        assertNotNull(read);
        assertEquals(12, read.getWidth());
        // The pixel check shows that the colour survived the disk round trip, and not just the
        // size.
        assertEquals(Color.RED, read.getPixel(3, 3));
    }

    /** A request whose decode waits until released; it records what it last showed. */
    static final class Request extends ImageLoader.ImageAction {
        /**
         * started lets the test wait until the decode is running, and release lets it choose when
         * that decode returns.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Thread worker;
        /**
         * Starts as nothing, and each show method overwrites it, so its final value tells which
         * one ran last.
         */
        String shown = "nothing";

        Request(String key) {
            super(new ImageView(RuntimeEnvironment.getApplication()), key);
        }

        @Override public void showDrawable(Drawable drawable) { shown = "image"; }
        @Override public void showPlaceholder() { shown = "placeholder"; }
        @Override public Bitmap loadBitmap() {
            worker = Thread.currentThread();
            started.countDown();
            try {
                // The wait is bounded, so the worker still returns a bitmap after five seconds if
                // the latch is never released; an interrupt is swallowed the same way.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }
    }

    @Test
    public void cancelledWorkerDecodingDuringANewLoadEndsAndShowsNothing() throws Exception {
        ImageLoader loader = new ImageLoader();
        Request old = new Request("key-" + System.nanoTime());
        loader.load(old);
        assertTrue(old.started.await(5, TimeUnit.SECONDS));
        loader.cancelAll();
        Request next = new Request("key-" + System.nanoTime());
        loader.load(next);
        // The old decode returns only after cancelAll and the new load, so its worker finishes
        // holding a result for a cancelled request.
        old.release.countDown();
        old.worker.join(2000);
        assertFalse(old.worker.isAlive());
        // Draining the main looper runs any show call the worker posted before shown is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("placeholder", old.shown);
        // Lets the new request's worker finish now instead of waiting out its five-second bound.
        next.release.countDown();
    }
}
