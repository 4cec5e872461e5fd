/*
 * Records each login attempt as a row, with a front-camera JPEG when one can be taken. addRecord
 * stamps the time and asks the PreviewSurface for a picture. The row is then inserted either at
 * once with no photo, or later from the camera callback with the saved file's path. Every insert
 * posts a notice to all RecordListeners on the main thread. Rows start unread, and markAllRead and
 * getUnreadCount track which ones have been seen.
 */
package com.calculator.privacy.vault.intrusion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Intrusion records: a front-camera photo, the time and the code typed, kept in
 * loginrecords_table. The database is taken from dbHelper for each use, since others close it.
 */
public final class LoginRecordManager {
    private static final String TABLE = "loginrecords_table";
    /**
     * loadScaledBitmap keeps halving the decoded size until both sides are at or under this many
     * pixels.
     */
    private static final int MAX_PHOTO_SIDE = 1280;

    private static LoginRecordManager instance;
    // Photos are taken only while detection is on, which turns muting on; so a process that
    // starts with detection on captures silently too.
    private static boolean muteEnabled = true;
    /**
     * Shared by every caller and walked on the main thread in insert. A listener keeps being
     * called until its owner removes it.
     */
    public static List<RecordListener> listeners = new ArrayList<RecordListener>();

    /**
     * When this is null, or the camera cannot be used, records are saved without a photo.
     */
    public PreviewSurface preview;
    public SQLiteOpenHelper dbHelper;

    public static LoginRecordManager getInstance() {
        if (instance == null) {
            instance = new LoginRecordManager();
        }
        return instance;
    }

    private LoginRecordManager() {
        // Version 1 of loginrecords.db. onCreate builds the table on the first getWritableDatabase
        // call, with isRead holding 0 or 1.
        dbHelper = new SQLiteOpenHelper(CalculatorApplication.getInstance(), "loginrecords.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " password TEXT, path TEXT, time INTEGER, isRead INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The user's saved switch, and the camera permission it needs.
     */
    public static boolean isEnabled() {
        // Needs both the per-user detection switch and the runtime camera permission; either one
        // alone gives false.
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences.isOpenDetection(preferences.getUserName()) && PermissionUtils.hasCameraPermission();
    }

    public static void setMuteEnabled(boolean enabled) {
        muteEnabled = enabled;
    }

    /**
     * Photographs whoever typed the code; without a usable front camera the record has no photo.
     */
    public void addRecord(final String code) {
        // Taken before the picture, so the row's time and the photo's file name share one value
        // even though the photo arrives later.
        final long time = System.currentTimeMillis();
        // When takePicture returns true, the row is written only from the callback, after the JPEG
        // is saved; savePhoto may still return "" for empty data.
        boolean taking = preview != null && preview.takePicture(muteEnabled, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                insert(code, savePhoto(data, time), time);
            }
        });
        // There is no preview, no front camera, or a camera error, so the row is written now with
        // an empty path.
        if (!taking) {
            insert(code, "", time);
        }
    }

    /**
     * The sample record has no photo.
     */
    public void addRecord(String code, boolean sample) {
        // A sample row skips the camera entirely and is written at once.
        if (sample) {
            insert(code, "", System.currentTimeMillis());
        } else {
            addRecord(code);
        }
    }

    /**
     * Newest first.
     */
    public List<LoginRecord> getRecords() {
        List<LoginRecord> records = new ArrayList<LoginRecord>();
        // Columns are read by index, so this order must match the getLong and getString indices
        // below.
        Cursor cursor = dbHelper.getWritableDatabase().query(TABLE,
                new String[]{"_id", "password", "path", "time"}, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            LoginRecord record = new LoginRecord();
            record.recordId = cursor.getLong(0);
            record.password = cursor.getString(1);
            record.path = cursor.getString(2);
            record.time = cursor.getLong(3);
            records.add(record);
        }
        cursor.close();
        return records;
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        dbHelper.getWritableDatabase().update(TABLE, values, "isRead=?", new String[]{"0"});
    }

    public int getUnreadCount() {
        Cursor cursor = dbHelper.getWritableDatabase().query(TABLE, new String[]{"_id"},
                "isRead=?", new String[]{"0"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The photo at path, subsampled so neither side exceeds MAX_PHOTO_SIDE; null if unreadable.
     */
    public Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 photo fails at 1 and at 2 (2000 > 1280), then fits at 4 as
        // 1000x750. A file whose bounds cannot be read leaves sampleSize at 1.
        while (options.outWidth / sampleSize > MAX_PHOTO_SIDE || options.outHeight / sampleSize > MAX_PHOTO_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void insert(String code, String path, long time) {
        ContentValues values = new ContentValues();
        values.put("password", code);
        values.put("path", path);
        values.put("time", time);
        values.put("isRead", 0);
        dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // Listeners refresh views, and a photo arrives on the camera's thread.
        CalculatorApplication.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                for (RecordListener listener : listeners) {
                    listener.onRecordChanged();
                }
            }
        });
    }

    /**
     * The JPEG in the app's private files; "" when there is none (an empty picture) or it cannot
     * be written.
     */
    private String savePhoto(byte[] data, long time) {
        // Null or empty picture data gives a row with no photo instead of an empty file.
        if (data == null || data.length == 0) {
            return "";
        }
        File dir = new File(CalculatorApplication.getInstance().getFilesDir(), "intrusion");
        // If the folder cannot be made, opening the file throws and the row gets an empty path.
        dir.mkdirs();
        // Named after the same time value stored in the row, so the file can be matched to its
        // record.
        File file = new File(dir, time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }
}
