/*
 * Stores hidden albums and their files in a SQLite database, Files.db, under the vault root, using
 * an album table and a hideFile table filtered by account name. init must run once with a Context
 * before getInstance returns anything but null. Album reads build each entry from its album row
 * and then query hideFile twice: once to count the local files (null fileId) still on disk and
 * find the newest one, and once to find the newest row that has a fileId. The newer of those two
 * files becomes the cover. Every query closes its cursor in a finally block.
 */
package com.calculator.privacy.vault.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;

import java.io.File;
import java.util.ArrayList;

public final class HiddenFileDatabase {

    public static final String SEPARATOR = File.separator;
    private static HiddenFileDatabase sInstance;
    /**
     * A writable handle opened once in the constructor and shared by every query in this class.
     */
    public SQLiteDatabase database;

    private HiddenFileDatabase(Context context) {
        FilesDbHelper dbHelper = new FilesDbHelper(context.getApplicationContext());
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Maps an album row onto file-oriented fields: createTime to changeTime, albumName to
     * originalName, serverVersion to size, localVersion to lastModified, netImageCount to height,
     * netVideoCount to width and sortNumber to duration. Any code that reads these entries must
     * use the same mapping.
     */
    private HideFileEntry toAlbum(String accountName, Cursor cursor) {
        HideFileEntry entry = new HideFileEntry();
        String albumId = cursor.getString(cursor.getColumnIndexOrThrow("albumId"));
        long createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
        String albumName = cursor.getString(cursor.getColumnIndexOrThrow("albumName"));
        long serverVersion = cursor.getLong(cursor.getColumnIndexOrThrow("serverVersion"));
        long localVersion = cursor.getLong(cursor.getColumnIndexOrThrow("localVersion"));
        int netImageCount = cursor.getInt(cursor.getColumnIndexOrThrow("netImageCount"));
        int netVideoCount = cursor.getInt(cursor.getColumnIndexOrThrow("netVideoCount"));
        String thumbnailId = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailId"));
        long sortNumber = cursor.getLong(cursor.getColumnIndexOrThrow("sortNumber"));

        entry.accountName = accountName;
        entry.albumId = albumId;
        entry.changeTime = createTime;
        entry.originalName = albumName;
        entry.size = serverVersion;
        entry.lastModified = localVersion;
        entry.height = netImageCount;
        entry.width = netVideoCount;
        entry.duration = sortNumber;

        // top and left take the counts of existing local images and videos; when both counts are
        // zero, they keep whatever values HideFileEntry gave them.
        FileCounts counts = queryFileCounts(accountName, albumId);
        if (counts.imageCount + counts.videoCount > 0) {
            entry.top = counts.imageCount;
            entry.left = counts.videoCount;
        }
        HideFileBean localCover = counts.cover;
        HideFileBean cloudCover = queryFirstCloudFile(accountName, albumId);
        HideFileBean cover = null;

        // the most recently moved file, local or cloud, becomes the album cover
        if (localCover == null && cloudCover != null) {
            cover = cloudCover;
        }
        else if (localCover != null && cloudCover == null) {
            cover = localCover;
        }
        else if (localCover != null) {
            // On equal times the cloud file wins: local 500 against cloud 500 picks cloudCover,
            // while local 501 picks localCover.
            if (localCover.changeTime <= cloudCover.changeTime) {
                cover = cloudCover;
            } else {
                cover = localCover;
            }
        }

        // thumbnailId goes into md5 only when no cover file was found and the id is non-empty, so
        // this method sets either hideFileBean or md5, never both.
        if (cover != null) {
            entry.hideFileBean = cover;
        } else {
            if (!TextUtils.isEmpty(thumbnailId)) {
                entry.md5 = thumbnailId;
            }
        }

        return entry;
    }

    public static HiddenFileDatabase getInstance() {
        // Returns null until init has been called.
        return sInstance;
    }

    public static void init(Context context) {
        // Only the first call creates the instance, and later calls are ignored even with another
        // Context. The constructor takes the application context, so the Context passed in is not
        // kept.
        if (sInstance == null) {
            sInstance = new HiddenFileDatabase(context);
        }
    }

    /**
     * Turns each remaining cursor row into a bean, and returns an empty list for a null cursor.
     * Rows that have a fileId are kept whether or not a local file exists. The caller owns the
     * cursor and closes it.
     */
    private static ArrayList<HideFileBean> readFiles(String accountName, Cursor cursor) {
        ArrayList<HideFileBean> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        while (cursor.moveToNext()) {
            HideFileBean file = toHiddenFile(accountName, cursor);
            // skip local-only entries whose file is gone
            if (TextUtils.isEmpty(file.fileId) && !new File(file.path).exists()) {
                continue;
            }
            result.add(file);
        }

        return result;
    }

    private static HideFileBean toHiddenFile(String accountName, Cursor cursor) {
        HideFileBean file = new HideFileBean();
        file.accountName = accountName;
        file.albumId = cursor.getString(cursor.getColumnIndexOrThrow("albumId"));
        file.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        file.originalName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
        // A type of 2 marks a video, and any other value is treated as an image.
        file.isVideo = cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 2;
        file.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        file.changeTime = cursor.getLong(cursor.getColumnIndexOrThrow("changeAlbumTime"));
        file.md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
        file.fileId = cursor.getString(cursor.getColumnIndexOrThrow("fileId"));
        file.thumbnailFileId = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailId"));

        // The path is derived only after albumId, uuid, md5, fileId and the other identifying
        // fields are set, so VaultFiles.getMediaFile receives a filled bean; moving this line up
        // would pass it a partly filled one.
        file.path = VaultFiles.getMediaFile(file).getAbsolutePath();
        file.rotationAngle = cursor.getInt(cursor.getColumnIndexOrThrow("rotationAngle"));
        return file;
    }

    /**
     * Counts only rows without a fileId whose file exists, and takes the newest surviving file as
     * the cover. A null cursor leaves zero counts and no cover.
     */
    private FileCounts queryFileCounts(String accountName, String albumId) {
        FileCounts counts = new FileCounts();
        String selection = "accountName=? and albumId=? and fileId is null";
        String[] selectionArgs = {accountName, albumId};
        String orderBy = "changeAlbumTime DESC";

        Cursor cursor = null;
        try {
            // Rows come newest first, so the first row that passes the existence check below
            // becomes the cover.
            cursor = database.query("hideFile", null, selection, selectionArgs, null, null, orderBy);

            if (cursor == null) {
                return counts;
            }

            int imageCount = 0;
            int videoCount = 0;
            HideFileBean cover = null;

            while (cursor.moveToNext()) {
                HideFileBean file = toHiddenFile(accountName, cursor);
                File media = new File(file.path);
                // Rows whose file is missing are left out of both the counts and the cover choice.
                if (media == null || !media.exists()) {
                    continue;
                }

                if (cover == null) {
                    cover = file;
                }

                if (file.isVideo) {
                    videoCount += 1;
                } else {
                    imageCount += 1;
                }
            }
            counts.imageCount = imageCount;
            counts.videoCount = videoCount;
            counts.cover = cover;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return counts;
    }

    /**
     * Returns the newest row that has a fileId, or null when the album has none; unlike
     * queryFileCounts, it does not check for a file on disk.
     */
    private HideFileBean queryFirstCloudFile(String accountName, String albumId) {
        String selection = "accountName=? and albumId=? and fileId is not null";
        String[] selectionArgs = {accountName, albumId};
        String orderBy = "changeAlbumTime DESC";
        Cursor cursor = null;
        try {
            cursor = database.query("hideFile", null, selection, selectionArgs, null, null, orderBy);

            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToNext()) {
                return null;
            }
            return toHiddenFile(accountName, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Albums come back in ascending sortNumber order, and insertAlbum sets sortNumber to the
     * creation time, so newer albums come later. Each row runs two more hideFile queries through
     * toAlbum, so the cost grows with the number of albums.
     */
    public final ArrayList<HideFileEntry> getAlbums(String accountName) {
        ArrayList<HideFileEntry> result = new ArrayList<>();
        String selection = "accountName=?";
        String[] selectionArgs = {accountName};
        String orderBy = "sortNumber ASC";
        Cursor cursor = null;
        try {
            cursor = database.query("album", null, selection, selectionArgs, null, null, orderBy);

            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                result.add(toAlbum(accountName, cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Inserts without checking for an existing id or name; isAlbumExists answers the name
     * question. createTime and sortNumber each read the clock separately, so they can differ
     * slightly. The row id returned by insert, which is -1 on failure, is discarded.
     */
    public final void insertAlbum(String accountName, String cateId, String cateName) {
        ContentValues values = new ContentValues();
        values.put("accountName", accountName);
        values.put("albumId", cateId);
        values.put("albumName", cateName);
        values.put("createTime", System.currentTimeMillis());
        values.put("sortNumber", System.currentTimeMillis());

        database.insert("album", null, values);
    }

    /**
     * Removes each given album row inside one transaction. setTransactionSuccessful runs only
     * after the loop, so an exception in any delete rolls back all of them. Rows in hideFile for
     * these albums are not touched, and an empty list commits an empty transaction.
     */
    public final void deleteAlbums(String accountName, ArrayList<HideFileEntry> albums) {
        try {
            database.beginTransaction();

            for (HideFileEntry entry : albums) {
                String whereClause = "accountName=? and albumId=?";
                String[] whereArgs = {accountName, entry.albumId};

                database.delete("album", whereClause, whereArgs);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches on album name within the account, not on albumId.
     */
    public final boolean isAlbumExists(String accountName, String cateName) {
        String[] columns = {"_id"};
        String selection = "accountName=? and albumName=?";
        String[] selectionArgs = {accountName, cateName};
        Cursor cursor = null;
        try {
            cursor = database.query("album", columns, selection, selectionArgs, null, null, null);
            return cursor.getCount() != 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums the size of this account's rows with no fileId whose file still exists. For example,
     * rows of size 10 and 20 where the second file is deleted give 10. The ordering has no effect
     * on the sum, and a null cursor gives 0.
     */
    public final long getLocalFilesSize(String accountName) {
        String selection = "accountName=? and fileId is null";
        String[] selectionArgs = {accountName};
        String orderBy = "changeAlbumTime DESC";
        Cursor cursor = null;
        long size = 0;
        try {
            cursor = database.query("hideFile", null, selection, selectionArgs, null, null, orderBy);

            if (cursor == null) {
                return 0;
            }

            while (cursor.moveToNext()) {
                HideFileBean file = toHiddenFile(accountName, cursor);
                if (TextUtils.isEmpty(file.fileId) && new File(file.path).exists()) {
                    size = size + file.size;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }

    /**
     * Looks an album up by name and builds the entry from the first matching row only; returns
     * null when no row matches.
     */
    public final HideFileEntry getAlbum(String accountName, String cateName) {
        String selection = "accountName=? and albumName=?";
        String[] selectionArgs = {accountName, cateName};
        Cursor cursor = null;
        try {
            cursor = database.query("album", null, selection, selectionArgs, null, null, null);

            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToNext()) {
                return null;
            }
            return toAlbum(accountName, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds one placeholder per album, so two albums give "accountName=? and albumId in (?,?)" with
     * arguments {accountName, id1, id2}. String.valueOf turns a null albumId into the text "null".
     * There is no ORDER BY, so, unlike getFilesInAlbum, rows come back in no set order.
     */
    public final ArrayList<HideFileBean> getFilesInAlbums(String accountName, ArrayList<HideFileEntry> category) {
        String filter = "accountName=? and albumId in (";

        String[] selectionArgs = new String[category.size() + 1];
        selectionArgs[0] = accountName;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < category.size(); i++) {
            String label = category.get(i).albumId;
            selectionArgs[i + 1] = String.valueOf(label);
            builder.append("?");
            if (i < category.size() - 1) {
                builder.append(",");
            }
        }

        filter += builder.toString() + ")";

        Cursor cursor = null;
        try {
            cursor = database.query("hideFile", null, filter, selectionArgs, null, null, null);
            // readFiles reads the whole cursor before the finally block closes it.
            return readFiles(accountName, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one album's files with the most recently moved first, after readFiles drops local
     * rows whose file is gone.
     */
    public final ArrayList<HideFileBean> getFilesInAlbum(String accountName, String cateId) {
        String selection = "accountName=? and albumId=?";
        String[] selectionArgs = {accountName, cateId};
        String orderBy = "changeAlbumTime DESC";
        Cursor cursor = null;
        try {
            cursor = database.query("hideFile", null, selection, selectionArgs, null, null, orderBy);
            return readFiles(accountName, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens Files.db at an absolute path under the vault root, at schema version 1, and creates
     * both tables the first time the file is opened.
     */
    public static final class FilesDbHelper extends SQLiteOpenHelper {

        /**
         * Set once when the class loads, so VaultFiles.getVaultRoot() must already work at that
         * point.
         */
        public static final String DATABASE_NAME = VaultFiles.getVaultRoot() + SEPARATOR + "Files.db";

        public FilesDbHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE album (_id INTEGER PRIMARY KEY,accountName TEXT NOT NULL,albumId TEXT NOT NULL,createTime INTEGER NOT NULL,albumName TEXT NOT NULL,serverVersion INTEGER,localVersion INTEGER,netImageCount TEXT,netVideoCount TEXT,thumbnailId TEXT,sortNumber INTEGER )");
            // In hideFile, the queries above treat a null fileId as a local-only file and a
            // non-null fileId as a cloud file; rotationAngle defaults to 0.
            database.execSQL("CREATE TABLE hideFile (_id INTEGER PRIMARY KEY,accountName TEXT NOT NULL,albumId TEXT NOT NULL,uuid TEXT NOT NULL,fileName TEXT NOT NULL,type INTEGER NOT NULL,size INTEGER NOT NULL,changeAlbumTime INTEGER NOT NULL,md5 TEXT,fileId TEXT,thumbnailId TEXT,uploadTime INTEGER,rotationAngle INTEGER default 0 )");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }
}
