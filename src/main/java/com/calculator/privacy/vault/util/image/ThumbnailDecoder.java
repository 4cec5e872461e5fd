/*
 * Decodes images and video frames into thumbnail-sized bitmaps. decodeFile and decodeFileFallback
 * use a two-pass BitmapFactory decode: the first pass reads only the bounds, and the second
 * decodes with a sample size from calculateSampleSize. decodeFile reads through
 * VaultFiles.decryptStream, while the fallback reads the file directly. createThumbnail uses
 * ThumbnailUtils; on platforms before API 8 it grabs a frame by reflection and crops it to 384 by
 * 384 through scaleToThumbnail and cropCenter. In the decode methods, I/O errors and undecodable
 * data give null.
 */
package com.calculator.privacy.vault.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.calculator.privacy.vault.util.VaultFiles;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ThumbnailDecoder {

    private static Bitmap scaleToThumbnail(Bitmap bitmap) {
        Bitmap thumbnail;
        if (bitmap != null) {
            int length = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
            float ratio = 384f / length;
            Matrix localMatrix = new Matrix();
            localMatrix.setScale(ratio, ratio);
            thumbnail = cropCenter(localMatrix, bitmap);
        } else thumbnail = null;

        return thumbnail;
    }

    /**
     * Scales the image so its shorter side becomes 384, then cuts out the centred 384 by 384
     * square. For 1280x720 the ratio is above 1, so the scale is 384/720 = 0.533; the scaled image
     * is 683x384, x = 299, and the crop starts at (149, 0). When the scale falls between 0.9 and
     * 1.0, scaling is skipped and the crop is taken from the unscaled image.
     */
    private static Bitmap cropCenter(Matrix matrix, Bitmap bitmap) {
        int thumWidth = 384;
        int thumHeight = 384;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap process;

        float scale;
        float bitmapRatio = (float) width / (float) height;
        Matrix ratioMatrix = null;
        if (bitmapRatio > 1) {
            scale = (float) thumHeight / height;
            if (scale < 0.9F || scale > 1.0F) {
                ratioMatrix = matrix;
                ratioMatrix.setScale(scale, scale);
            }
        } else {
            scale = (float) thumWidth / width;
            if (scale < 0.9F || scale > 1.0F) {
                ratioMatrix = matrix;
                ratioMatrix.setScale(scale, scale);
            }
        }

        if (ratioMatrix != null) process = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), ratioMatrix, true);
        else process = bitmap;

        // Once a scaled copy exists the source is no longer needed, so the caller's bitmap is
        // recycled here.
        if (process != bitmap) bitmap.recycle();
        int x = Math.max(0, process.getWidth() - thumWidth);
        int y = Math.max(0, process.getHeight() - thumHeight);
        Bitmap requiredBitmap = Bitmap.createBitmap(process, x / 2, y / 2, thumWidth, thumHeight);
        // createBitmap can hand back its source when the crop covers all of it, so recycling is
        // limited to a distinct copy.
        if (requiredBitmap != process) {
            process.recycle();
        }
        return requiredBitmap;
    }

    public static Bitmap decodeFile(String path) {
        InputStream stream = null;
        Bitmap bitmap;
        try {
            stream = VaultFiles.decryptStream(new FileInputStream(path));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(stream, null, options);

            stream.close();

            // A failed bounds decode leaves outWidth and outHeight at -1, which ends the method
            // with null.
            if (isDecodable(options)) {
                // The bounds pass consumed the stream, so the file is opened and decrypted again
                // for the real decode.
                stream = VaultFiles.decryptStream(new FileInputStream(path));

                options.inSampleSize = calculateSampleSize(options);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } else return null;// just return if decode failed

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private static boolean isDecodable(BitmapFactory.Options options) {
        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * Picks a sample size from the total pixels against a 480x480 budget. It raises that to the
     * side-based size when the side-based size is bigger; the side-based size is the largest that
     * keeps both sides at least 384. The result is then rounded up to a power of two when it is at
     * most 8, or to a multiple of 8 above that. For 4000x3000: sqrt(12000000 / 230400) = 7.2, ceil
     * 8; by side min(10, 7) = 7, so 8 stays. For 8000x6000: 15 by pixels and 15 by side, rounded
     * up to 16.
     */
    private static int calculateSampleSize(BitmapFactory.Options options) {

        int thumbnailSize = 384;

        int sampleSize;
        int maxPixels = 480 * 480;
        double pixels = (double) options.outWidth * options.outHeight;
        sampleSize = (int) Math.ceil(Math.sqrt(pixels / maxPixels));

        int sampleByWidth = (int) Math.min(Math.floor(options.outWidth / thumbnailSize),
                Math.floor(options.outHeight / thumbnailSize));
        if (sampleByWidth >= sampleSize) sampleSize = sampleByWidth;

        if (sampleSize <= 8) {
            int temp = 1;
            while (temp < sampleSize) temp <<= 1;
            sampleSize = temp;
        } else sampleSize = (sampleSize + 7) / 8 * 8;

        return sampleSize;
    }

    /**
     * Same two-pass decode as decodeFile, but it reads the file without decryption.
     */
    static Bitmap decodeFileFallback(String path) {
        InputStream stream = null;
        Bitmap bitmap;
        try {
            stream = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            if (isDecodable(options)) {
                stream = new FileInputStream(path);

                options.inSampleSize = calculateSampleSize(options);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } else return null;
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();

                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap createThumbnail(String videoPath) {

        Bitmap thumbnail;
        // Below API 8 a frame is taken by reflection and cropped here. Otherwise ThumbnailUtils
        // builds a MINI_KIND thumbnail.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // For older platforms, extract first frame from Video.
            thumbnail = extractVideoFrame(videoPath);
            if (thumbnail != null) thumbnail = scaleToThumbnail(thumbnail);

        } else {
            thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        return thumbnail;
    }

    /**
     * Looks up MediaMetadataRetriever and its methods by name. Up to API 10 it captures a frame
     * directly; later versions prefer the embedded picture and fall back to getFrameAtTime. The
     * finally block releases any created retriever, including after the early returns. Any
     * exception yields the frame found so far, usually null.
     */
    private static Bitmap extractVideoFrame(String videoPath) {
        Object retriever = null;

        Class<?> retrieverClass = null;
        Bitmap frame = null;
        try {
            // loaded by reflection
            retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            retriever = retrieverClass.newInstance();
            retrieverClass.getMethod("setDataSource", String.class).invoke(retriever, videoPath);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                frame = (Bitmap) retrieverClass.getMethod("captureFrame").invoke(retriever);
            } else {
                byte[] data = (byte[]) retrieverClass.getMethod("getEmbeddedPicture").invoke(retriever);
                if (data != null) {
                    frame = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (frame != null) return frame;
                }
                return (Bitmap) retrieverClass.getMethod("getFrameAtTime").invoke(retriever);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retrieverClass.getMethod("release").invoke(retriever);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return frame;
    }
}
