/*
 * A ContentProvider registered under MediaStore.AUTHORITY, with an in-memory SQLite database
 * holding an images table and a video table that share the same columns. add() writes a real file
 * to external storage, inserts a row describing it and returns a content uri whose path names the
 * table. query, getType, insert, delete and update choose the table from the uri: a "file" segment
 * means both tables, a "video" segment means the video table, and anything else means images. A
 * numeric last segment limits the query to that row id. install() must run before each test,
 * because it empties storage before the provider is created.
 */
package com.calculator.privacy.vault.view;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's media store under Robolectric: a provider for MediaStore's authority whose image and
 * video tables hold rows for files written on the external storage.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) gives an in-memory database, so the rows exist only as long as
     * this provider instance.
     */
    private SQLiteDatabase db;
    /**
     * Base timestamp in milliseconds; each add() moves it forward by 1000.
     */
    private long modified = 1_600_000_000_000L;

    /** A fresh phone: its external storage emptied (it outlives a test) and an empty media store. */
    public static PhoneMediaStore install() {
        wipe(Environment.getExternalStorageDirectory());
        // Creates the provider, runs onCreate and registers it under the media authority, so
        // resolver calls for media uris reach this instance.
        return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    private static void wipe(File dir) {
        // listFiles returns null for a plain file or a missing directory, so a file passed in
        // simply does nothing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied before delete because File.delete fails on a non-empty
                // directory; the storage root itself is kept.
                wipe(child);
                child.delete();
            }
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The table names match the "video" path segment that table() checks for; every other uri
        // maps to images.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, _size INTEGER, date_modified INTEGER, mime_type TEXT)");
        }
        return true;
    }

    /** Writes a file into the folder on external storage and its row; returns the row's uri. */
    public Uri add(String folder, String name, String mimeType) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (mimeType.startsWith("image/")) {
                // Images get a real 8x8 PNG so decoders can open them; any other type gets 4096
                // zero bytes.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[4096]);
            }
        }
        // Each file is a second newer than the one added before it.
        modified += 1000;
        // The first add() sets 1_600_000_001_000 and the second 1_600_000_002_000, so later files
        // are always newer.
        file.setLastModified(modified);
        boolean video = mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // Files in the same folder get the same bucket, because the id is the hash of the folder's
        // lowercased path.
        values.put("bucket_id", String.valueOf(dir.getPath().toLowerCase().hashCode()));
        values.put("bucket_display_name", dir.getName());
        values.put("_size", file.length());
        // Stored in seconds: 1_600_000_001_000 ms becomes 1_600_000_001.
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", mimeType);
        long id = db.insert(video ? "video" : "images", null, values);
        // Row ids are counted per table, so an image and a video can both have id 1; the base uri
        // keeps them apart, for example .../video/media/1.
        return ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Total number of rows across both tables.
     */
    public int count() {
        return (int) (android.database.DatabaseUtils.queryNumEntries(db, "images")
                + android.database.DatabaseUtils.queryNumEntries(db, "video"));
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts as an id. With .../images/media/3 and selection
        // "mime_type = ?" the result is "(mime_type = ?) AND _id = 3"; with .../images/media the
        // selection is returned unchanged.
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id = " + last;
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A Files uri reads both tables through one UNION ALL; in this branch any row id and the
        // sortOrder are ignored.
        if (uri.getPathSegments().contains("file")) {
            // The files table: both tables at once.
            String cols = projection == null ? "*" : android.text.TextUtils.join(",", projection);
            String w = selection == null ? "" : " WHERE " + selection;
            String[] args = null;
            if (selectionArgs != null) {
                // The selection appears once per SELECT, so its arguments are repeated: ["x"]
                // becomes ["x", "x"] to fill the placeholders in order.
                args = new String[selectionArgs.length * 2];
                System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
                System.arraycopy(selectionArgs, 0, args, selectionArgs.length, selectionArgs.length);
            }
            return db.rawQuery("SELECT " + cols + " FROM images" + w + " UNION ALL SELECT " + cols + " FROM video" + w, args);
        }
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = db.query(table(uri), new String[]{"mime_type"}, where(uri, null), null, null, null, null)) {
            // A uri without a numeric id, or with no matching row, has no type and returns null.
            return where(uri, null) != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given uri with the new row id appended, or -1 if the insert failed.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().contains("file")) {
            // On a Files uri the same selection is applied to both tables, and the two deleted
            // counts are added together.
            return db.delete("images", selection, selectionArgs) + db.delete("video", selection, selectionArgs);
        }
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }
}
