/*
 * Lists the device's images and videos from MediaStore, optionally limited to one bucket, and
 * hands them to a MediaScanListener through the application handler. The work runs on a new
 * thread. Each query drops rows with no path or size, and paths that no longer point to a
 * non-empty regular file; the rest are wrapped in LocalFile objects. The two lists are merged and
 * sorted again with ModifiedDateComparator, which reads the last-modified time the queries store
 * in the size field.
 */
package com.calculator.privacy.vault.files;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public final class MediaScanner implements AlbumListLoader {

    /**
     * Returns image rows as LocalFile entries with isVideo false, newest modified first, or an
     * empty list when there is no cursor or nothing matches.
     */
    static ArrayList<LocalFile> queryImages(ContentResolver contentResolver, String bucketId) {

        ArrayList<LocalFile> imageFiles = new ArrayList<>();
        HashSet<String> duplicates = new HashSet<>();

        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc ";

        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        String selection;
        String[] selectionArgs;

        // A null or empty bucketId selects images from every bucket; otherwise the bucket is
        // matched through a bound argument rather than being placed in the SQL text.
        if (TextUtils.isEmpty(bucketId)) {
            selection = MediaStore.Images.Media.SIZE + " > 0 "
                    + " and " + MediaStore.Images.Media.DATA + " is not null "
                    + " and " + MediaStore.Images.Media.DATA + " <> '' ";
            selectionArgs = null;
        } else {
            selection = MediaStore.Images.Media.SIZE + " > 0"
                    + " and " + MediaStore.Images.Media.DATA + " is not null"
                    + " and " + MediaStore.Images.Media.DATA + " <> ''"
                    + " and " + MediaStore.Images.Media.BUCKET_ID + " = ?";

            selectionArgs = new String[]{bucketId};
        }

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(contentUri, projection,
                selection, selectionArgs, sortOrder);

        // ContentResolver.query may return null, and the method then returns the empty list.
        if (cursor != null) {
            try {
                int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int albumIdIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int albumNameIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(dataIdx);
                    // A path is added to duplicates only after it passes the file checks, so a
                    // repeated path is kept once.
                    if (!duplicates.contains(filePath)) {
                        File imageFile = new File(filePath);
                        // MediaStore rows can outlive their files, so existence, type and a
                        // non-zero length are checked on disk as well as through the SIZE filter.
                        if (imageFile.exists() && !imageFile.isDirectory()) {
                            if (imageFile.length() > 0) {
                                duplicates.add(filePath);
                                LocalFile fileWrapper = new LocalFile();
                                fileWrapper.path = filePath;
                                fileWrapper.isVideo = false;
                                // The size field holds the file's last-modified time in
                                // milliseconds, the key ModifiedDateComparator sorts on.
                                fileWrapper.size = imageFile.lastModified();
                                // name receives the bucket id and md5 receives the bucket display
                                // name.
                                fileWrapper.name = cursor.getString(albumIdIdx);
                                fileWrapper.md5 = cursor.getString(albumNameIdx);
                                imageFiles.add(fileWrapper);
                            }
                        }
                    }
                }
            } finally {
                // The cursor is closed in finally, so an exception while reading rows does not
                // leave it open.
                cursor.close();
            }
        }
        return imageFiles;
    }

    /**
     * Same query and filtering as queryImages, run against the video table, with isVideo set true
     * on every entry.
     */
    static ArrayList<LocalFile> queryVideos(ContentResolver contentResolver, String bucketId) {
        ArrayList<LocalFile> videoFiles = new ArrayList<>();
        HashSet<String> duplicates = new HashSet<>();

        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc ";
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };
        String selection;
        String[] selectionArgs;

        if (TextUtils.isEmpty(bucketId)) {
            selection = MediaStore.Video.Media.SIZE + " > 0 "
                    + " and " + MediaStore.Video.Media.DATA + " is not null "
                    + " and " + MediaStore.Video.Media.DATA + " <> '' ";
            selectionArgs = null;
        } else {
            selection = MediaStore.Video.Media.SIZE + " > 0"
                    + " and " + MediaStore.Video.Media.DATA + " is not null"
                    + " and " + MediaStore.Video.Media.DATA + " <> ''"
                    + " and " + MediaStore.Video.Media.BUCKET_ID + " = ?";
            selectionArgs = new String[]{bucketId};
        }

        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(contentUri, projection,
                selection, selectionArgs, sortOrder);

        if (cursor != null) {
            try {
                int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int albumIdIdx = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int albumNameIdx = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(dataIdx);
                    if (!duplicates.contains(filePath)) {
                        File videoFile = new File(filePath);
                        if (videoFile.exists() && !videoFile.isDirectory()) {
                            if (videoFile.length() > 0) {
                                duplicates.add(filePath);
                                LocalFile fileModel = new LocalFile();
                                fileModel.path = filePath;
                                fileModel.isVideo = true;
                                fileModel.size = videoFile.lastModified();
                                fileModel.name = cursor.getString(albumIdIdx);
                                fileModel.md5 = cursor.getString(albumNameIdx);
                                videoFiles.add(fileModel);
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return videoFiles;
    }

    @Override
    public void loadMedia(final String bucketId, final MediaScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = CalculatorApplication.getInstance().getContentResolver();
                final ArrayList<LocalFile> mediaList = new ArrayList<>();
                mediaList.addAll(queryImages(contentResolver, bucketId));
                mediaList.addAll(queryVideos(contentResolver, bucketId));
                // Each query's list is already sorted, but the merged list needs a full sort;
                // Collections.sort is stable, so when an image and a video have equal times the
                // image stays first.
                Collections.sort(mediaList, new ModifiedDateComparator());
                CalculatorApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMediaLoaded(mediaList);
                    }
                });
            }
        }).start();
    }

    /**
     * Orders by the size field, largest first: times 3000 and 2000 compare as -1, putting 3000
     * first, and equal values give 0.
     */
    static final class ModifiedDateComparator implements Comparator<LocalFile> {

        @Override
        public int compare(LocalFile file1, LocalFile file2) {
            // Direct comparisons avoid the overflow that casting a long difference to int could
            // cause.
            if (file1.size > file2.size) {
                return -1;
            } else if (file1.size == file2.size) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
