package com.ixvetor.callernameannouncer.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Stores ad rows in the app's SQLite database. Each method opens its own database through a new
 * DatabaseHelper and closes it before returning.
 */
public class AdsTable {

    String TNAME = "AdsTable";
    String slno = "slno";
    String AppName = "appname";
    String GoogleAppUrl = "appurl";
    String ImageUrl = "imageurl";
    String AppPackage = "app_package";
    String AdType = "ad_type";
    String Download_Type = "download_type";

    SQLiteDatabase db;
    DatabaseHelper dbhelper;

    /**
     * Every ad column is NOT NULL, so inserting an AdBean with any null field fails. The id column
     * is the rowid, so ORDER BY id gives insertion order.
     */
    String sql = "CREATE TABLE IF NOT EXISTS " + TNAME + " (id INTEGER PRIMARY KEY, "
            + slno + " text not null, " + AppName + " text not null, "
            + GoogleAppUrl + " text not null, " + ImageUrl + " text not null, "
            + AppPackage + " text not null, " + AdType + " text not null, "
            + Download_Type + " text not null);";


    public void onCreate(SQLiteDatabase db) {

        db.execSQL(sql);

    }

    /**
     * Returns the new row id. The database is closed even when insertOrThrow throws.
     */
    public double Insert(Context context, AdBean adbean) {

        dbhelper = new DatabaseHelper(context);
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put(slno, adbean.getSlno());
        cv.put(AppName, adbean.getAppname());
        cv.put(GoogleAppUrl, adbean.getGurl());
        cv.put(ImageUrl, adbean.getImageUrl());
        cv.put(AppPackage, adbean.getPackagename());
        cv.put(AdType, adbean.getAdtype());
        cv.put(Download_Type, adbean.getDownloadType());

        try {
            return db.insertOrThrow(TNAME, null, cv);
        } finally {
            db.close();
        }
    }

    public ArrayList<AdBean> GetAllAds(Context context) {
        dbhelper = new DatabaseHelper(context);
        db = dbhelper.getReadableDatabase();
        ArrayList<AdBean> adlist = new ArrayList<AdBean>();

        String sql = "SELECT * FROM " + TNAME + " ORDER BY id";
        Cursor TCursor1 = db.rawQuery(sql, null);

        if (TCursor1 != null && TCursor1.moveToFirst()) {
            do {
                // Columns are read by position: index 0 is id, and 1 to 7 follow the CREATE order.
                // Reordering the columns breaks this mapping.
                adlist.add(new AdBean(TCursor1.getString(1), TCursor1.getString(2), TCursor1.getString(3),
                        TCursor1.getString(4), TCursor1.getString(5), TCursor1.getString(6), TCursor1.getString(7)));
            }
            while (TCursor1.moveToNext());
        }
        TCursor1.close();
        db.close();
        return adlist;
    }

    public void deleteAllRecords(Context context) {
        dbhelper = new DatabaseHelper(context);
        db = dbhelper.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TNAME, null, null);
        db.close();
    }
}
