/*
 * Opens the SQLite file ads.db at version 1; on first creation it hands the new database to
 * SaveConfigId, SavedAds and AdsTable in that order, each running its own onCreate.
 */
package com.ixvetor.callernameannouncer.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "ads.db";
    static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new SaveConfigId().onCreate(db);
        new SavedAds().onCreate(db);
        new AdsTable().onCreate(db);
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves the existing schema untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
