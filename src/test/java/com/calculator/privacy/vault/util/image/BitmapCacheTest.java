package com.calculator.privacy.vault.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * A loaded thumbnail outlives the memory cache: it is read back from the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

    @Test
    public void thumbnailComesBackFromDiskAfterMemoryIsCleared() throws Exception {
        Field instance = BitmapCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BitmapCache cache = BitmapCache.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertNull(cache.getBitmap("uuid-1"));

        cache.putBitmap("uuid-1", new BitmapDrawable(bitmap));
        assertNotNull(cache.memoryCache.get("uuid-1"));
        cache.memoryCache.evictAll();
        Bitmap read = cache.getBitmap("uuid-1");
        assertNotNull(read);
        assertEquals(12, read.getWidth());
        assertEquals(Color.RED, read.getPixel(3, 3));
    }
}
