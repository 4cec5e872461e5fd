/*
 * Caches decoded bitmaps for the app as a single shared instance, with an in-memory LRU of
 * drawables sized in KiB and a disk LRU under the app's files directory. Disk entries are keyed by
 * the MD5 hex of each key. The constructor opens the disk cache under diskLock, then clears the
 * initializing flag and wakes waiters, so getBitmap blocks on that lock until setup has finished.
 * putBitmap stores to memory under the raw key and to disk under the hashed key; getBitmap reads
 * only the disk cache, decoding the stored file with a bounds pass and then a sampled decode. IO
 * errors are swallowed: a failed open leaves the disk cache null, and a failed read returns null.
 */
package com.calculator.privacy.vault.util.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.StatFs;

import androidx.collection.LruCache;

import com.calculator.privacy.vault.CalculatorApplication;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BitmapCache {
    /**
     * Created lazily by getInstance and reused on every later call.
     */
    private static BitmapCache instance;
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Guarded by diskLock; getBitmap waits while this is true, and the constructor clears it after
     * the disk cache open attempt, whether or not that succeeded.
     */
    private boolean initializing = true;
    private boolean diskInitializing = true;
    private final Object initLock = new Object();
    /**
     * Stays null when disk caching is disabled, the directory is null, free space is too small or
     * opening fails; get and put then skip the disk.
     */
    DiskCache diskCache;
    private DiskCache fallbackDiskCache;
    BitmapCacheConfig config;
    /**
     * Null when memoryEnabled is false; its capacity and entry sizes are in KiB.
     */
    LruCache<String, BitmapDrawable> memoryCache;

    /**
     * Serialises disk cache setup, reads and writes, and is the monitor getBitmap waits on during
     * setup.
     */
    final Object diskLock = new Object();

    public static final class BitmapCacheConfig {
        public File diskCacheDir;
        public File httpCacheDir;
        /**
         * Memory cache capacity in KiB, because sizeOf counts each entry in KiB; getInstance
         * replaces this default.
         */
        public int maxMemorySize = 5120;
        /**
         * Disk limit in bytes (10 MiB); the disk cache is opened only if usable space exceeds it.
         */
        public int maxDiskSize = 10 * 1024 * 1024;
        public Bitmap.CompressFormat compressFormat = BitmapCache.compressFormat;
        public int quality = 100;
        public boolean memoryEnabled = true;
        public boolean diskEnabled = true;

        /**
         * Both directories sit under the app's internal files directory: one named by dirName, the
         * other fixed as http.
         */
        public BitmapCacheConfig(Context context, String dirName) {
            this.diskCacheDir = BitmapCache.getDiskCacheDir(context, dirName);
            this.httpCacheDir = BitmapCache.getDiskCacheDir(context, "http");
        }
    }

    /**
     * Returns the bytes the bitmap occupies: the allocation size from KitKat on, which can exceed
     * the pixel data when a larger buffer is reused, else row bytes times height, e.g. 400 × 100 =
     * 40000 for a 100-pixel-wide ARGB_8888 image with 100 rows.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Space usable by the app on the volume holding file; the older StatFs path casts to long
     * first so large volumes do not overflow int.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static long getUsableSpace(File file) {
        if (BuildCompat.supportsUsableSpace()) {
            return file.getUsableSpace();
        }
        StatFs statFs = new StatFs(file.getPath());
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            BitmapCacheConfig cacheParams = new BitmapCacheConfig(CalculatorApplication.getInstance(), "Cache");
            // A quarter of the maximum heap, in KiB: a 256 MiB heap gives 268435456 × 0.25 / 1024
            // = 65536.
            cacheParams.maxMemorySize = Math.round((((float) Runtime.getRuntime().maxMemory()) * 0.25f) / 1024.0f);
            instance = new BitmapCache(cacheParams);
        }
        return instance;
    }

    public static File getDiskCacheDir(Context context, String dirName) {
        return new File(context.getFilesDir().getAbsolutePath() + File.separator + dirName);
    }

    /**
     * Sets up the memory cache, then the main disk cache and finally a second 20 MiB disk cache in
     * the http directory, each disk cache only when the volume's usable space exceeds its limit.
     */
    private BitmapCache(BitmapCacheConfig bitmapCacheConfig) {
        this.config = bitmapCacheConfig;
        if (this.config.memoryEnabled) {
            this.memoryCache = new LruCache<String, BitmapDrawable>(this.config.maxMemorySize) {
                @Override
                protected final int sizeOf(String key, BitmapDrawable value) {
                    // Sizes are whole KiB rounded down, with a floor of 1 so tiny bitmaps still
                    // count; a 40000-byte bitmap weighs 39.
                    int bitmapSize = BitmapCache.getBitmapSize(value) / 1024;
                    return bitmapSize == 0 ? 1 : bitmapSize;
                }
            };
        }
        synchronized (this.diskLock) {
            if (this.diskCache == null || this.diskCache.isClosed()) {
                File file = this.config.diskCacheDir;
                if (this.config.diskEnabled && file != null) {
                    // Created first so the space check and the open see an existing directory.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The disk cache is only opened when enough free space is available.
                    if (getUsableSpace(file) > this.config.maxDiskSize) {
                        try {
                            this.diskCache = DiskCache.open(file, this.config.maxDiskSize);
                        } catch (IOException e) {
                            // Clearing the directory marks disk caching as unavailable in the
                            // config; diskCache itself stays null.
                            this.config.diskCacheDir = null;
                        }
                    }
                }
            }
            // Cleared in every case, so waiting getBitmap callers resume even when no disk cache
            // was opened.
            this.initializing = false;
            this.diskLock.notifyAll();
        }
        File httpDir = this.config.httpCacheDir;
        if (!httpDir.exists()) {
            httpDir.mkdirs();
        }
        synchronized (this.initLock) {
            // 20971520 bytes is 20 MiB, used both as the space threshold and as the cache limit.
            if (getUsableSpace(httpDir) > 20971520) {
                try {
                    this.fallbackDiskCache = DiskCache.open(httpDir, 20971520);
                } catch (IOException e) {
                    this.fallbackDiskCache = null;
                }
            }
            this.diskInitializing = false;
            this.initLock.notifyAll();
        }
    }

    /**
     * Turns a key into 32 lowercase hex digits of the MD5 digest of its platform-default-charset
     * bytes; if MD5 is unavailable it falls back to the decimal String.hashCode, which may be
     * negative.
     */
    public static String hashKey(String key) {
        String hash;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes());
            byte[] digest = md5.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 drops sign extension, so byte -1 becomes ff instead of
                // ffffffff; a one-digit result such as a for 0x0a is padded to 0a.
                String toHexString = Integer.toHexString(b & 255);
                if (toHexString.length() == 1) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(toHexString);
            }
            hash = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(key.hashCode());
        }
        return hash;
    }

    /**
     * Looks up the disk cache under the hashed key and returns null when there is no disk cache,
     * no entry, or an IO error.
     */
    public final Bitmap getBitmap(String key) {
        String diskKey = hashKey(key);
        synchronized (this.diskLock) {
            // Wait until the disk cache has been initialised.
            while (this.initializing) {
                try {
                    this.diskLock.wait();
                } catch (InterruptedException e) {
                }
            }
            Bitmap bitmap = null;
            if (this.diskCache != null) {
                InputStream inputStream = null;
                try {
                    DiskCache.Snapshot snapshot = this.diskCache.get(diskKey);
                    if (snapshot != null) {
                        inputStream = snapshot.streams[0];
                        if (inputStream != null) {
                            // The snapshot stream is cast to FileInputStream so both decodes can
                            // use its file descriptor.
                            FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first pass only fills outWidth and outHeight, which
                            // calculateInSampleSize turns into a sample factor for the second,
                            // real decode.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFileDescriptor(fd, null, options);
                            options.inSampleSize = InSampleSize.calculateInSampleSize(options);
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                        }
                    }
                } catch (IOException e) {
                } finally {
                    // Closed here whether decoding succeeded or not.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * Keeps the drawable in the memory cache and writes its bitmap, compressed as the config says,
     * to the disk cache. An IO error leaves the disk as it was.
     */
    public final void putBitmap(String key, BitmapDrawable value) {
        if (this.memoryCache != null) {
            this.memoryCache.put(key, value);
        }
        // Memory uses the raw key and disk the hashed one, matching the hashed lookup in
        // getBitmap.
        String diskKey = hashKey(key);
        synchronized (this.diskLock) {
            if (this.diskCache != null) {
                OutputStream out = null;
                try {
                    DiskLruCache.Editor editor = this.diskCache.edit(diskKey);
                    // A null editor skips the disk write.
                    if (editor != null) {
                        out = editor.newOutputStream(0);
                        value.getBitmap().compress(this.config.compressFormat, this.config.quality, out);
                        out.close();
                        // Nulled after closing so the finally block does not close it again; the
                        // entry is committed only once the stream is closed.
                        out = null;
                        editor.commit();
                    }
                } catch (IOException e) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }
}
