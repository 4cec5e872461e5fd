/*
 * Lazily created singleton that opens the writable user database once and reads or writes
 * user_table rows. The three get methods look up the row for the user name held in AppPreferences,
 * while queryUser and updateRealPin take the name as an argument. The database field is public,
 * and PinCheckerImpl updates it directly.
 */
package com.calculator.privacy.vault.user.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;

public final class UserStore {
    private static UserStore instance;
    private Context appContext;
    private UserDbHelper dbHelper;
    public SQLiteDatabase database;
    private static String dbName = "user.db";
    private static int dbVersion = 1;

    /**
     * The first call opens the database, so CalculatorApplication must already have an instance by
     * then.
     */
    public static UserStore getInstance(){
        if (instance == null){
            instance = new UserStore();
        }
        return instance;
    }

    private UserStore(){
        appContext = CalculatorApplication.getInstance();
        dbHelper = new UserDbHelper(appContext, dbName, dbVersion);
        // Opened once here and kept for the store's lifetime; SQLiteOpenHelper runs
        // UserDbHelper.onCreate at this point if the file is new.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this userName, because update
     * adds no row.
     */
    public final int updateRealPin(String username, String realPin){
        ContentValues values = new ContentValues();
        values.put("realPinCode", realPin);
        return database.update("user_table", values, "userName=?", new String[]{username});
    }

    /**
     * Never returns null: with no matching row every field of the record stays null, and since
     * userName is the primary key the loop runs at most once.
     */
    public final UserRecord queryUser(String username){
        UserRecord record = new UserRecord();
        Cursor cursor = database.query("user_table", null, "userName=?", new String[]{username}, null, null, null);
        while (cursor.moveToNext()){
            record.userName = cursor.getString(cursor.getColumnIndex("userName"));
            record.realPinCode = cursor.getString(cursor.getColumnIndex("realPinCode"));
            record.shamPinCode = cursor.getString(cursor.getColumnIndex("shamPinCode"));
            record.encryKey = cursor.getString(cursor.getColumnIndex("encryKey"));
            record.oldEncryKey = cursor.getString(cursor.getColumnIndex("oldEncryKey"));
        }
        cursor.close();
        return record;
    }

    /**
     * Returns null when the stored user name matches no row; the value comes back as stored,
     * without decryption.
     */
    public final String getRealPin(){
        String realpin = null;
        String username = AppPreferences.getInstance().getUserName();
        Cursor cursor = database.query("user_table", null, "userName=?", new String[]{username}, null, null, null);
        while (cursor.moveToNext()){
            realpin = cursor.getString(cursor.getColumnIndex("realPinCode"));
        }
        cursor.close();
        return realpin;
    }

    public final String getShamPin(){
        String shampin = null;
        String username = AppPreferences.getInstance().getUserName();
        Cursor cursor = database.query("user_table", null, "userName=?", new String[]{username}, null, null, null);
        while (cursor.moveToNext()){
            shampin = cursor.getString(cursor.getColumnIndex("shamPinCode"));
        }
        cursor.close();
        return shampin;
    }

    public final String getEncryKey(){
        String encryKey = null;
        String username = AppPreferences.getInstance().getUserName();
        Cursor cursor = database.query("user_table", null, "userName=?", new String[]{username}, null, null, null);
        while (cursor.moveToNext()){
            encryKey = cursor.getString(cursor.getColumnIndex("encryKey"));
        }
        cursor.close();
        return encryKey;
    }
}
