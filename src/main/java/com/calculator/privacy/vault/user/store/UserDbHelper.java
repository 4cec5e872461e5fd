/*
 * Creates user_table, keyed by userName, the first time the database file is opened.
 */
package com.calculator.privacy.vault.user.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserDbHelper extends SQLiteOpenHelper{
    public UserDbHelper(Context context, String name, int version){
        super(context, name, null, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Column names here must match the string literals in UserStore and PinCheckerImpl; the
        // primary key keeps userName unique, so a lookup returns at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_table(" +
                "userName varchar primary key," +
                "realPinCode varchar," +
                "shamPinCode varchar," +
                "encryKey varchar," +
                "oldEncryKey varchar)"
        );
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
