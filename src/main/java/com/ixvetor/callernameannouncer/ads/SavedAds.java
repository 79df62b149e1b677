package com.ixvetor.callernameannouncer.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stores promoted-app rows in the SavedAds table. Each method opens and closes its own database
 * handle.
 */
public class SavedAds {

    String TNAME = "SavedAds";
    String AppName = "appname";
    String GoogleAppUrl = "appurl";
    String slno = "slno";
    String AppPackage = "app_package";
    String AppIcon = "appicon";
    String AdType = "ad_type";
    String Download_Type="download_type";

    SQLiteDatabase db;
    DatabaseHelper dbhelper;

    /**
     * Column order is id, appname, appurl, slno, app_package, ad_type, appicon, download_type, and
     * GetAllAds depends on it. Every text column is NOT NULL, and only the icon may be null.
     */
    String sql = "CREATE TABLE IF NOT EXISTS " + TNAME + " (id INTEGER PRIMARY KEY, "
            + AppName + " text not null, " + GoogleAppUrl + " text not null, "
            + slno + " text not null, " + AppPackage + " text not null, "
            + AdType + " text not null, " + AppIcon + " blob, "
            +Download_Type+" text not null);";


    public void onCreate(SQLiteDatabase db) {

        db.execSQL(sql);

    }


    /**
     * Returns the new row id. insertOrThrow throws on a constraint failure, so a null string in
     * the bean raises an exception instead of returning -1.
     */
    public double Insert(Context context, SavedAdsBean adbean) {
        Log.i("test", "Adsbean is " + adbean.getAppname()+" "+adbean.getGoogleplayurl()+" "+adbean.getSlno()+" "+adbean.getPackagename()+" "+adbean.getType()+" "+adbean.getAppIcon());

        dbhelper= new DatabaseHelper(context);
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put(AppName,adbean.getAppname());
        cv.put(GoogleAppUrl,adbean.getGoogleplayurl());
        cv.put(slno,adbean.getSlno());
        cv.put(AppPackage,adbean.getPackagename());
        cv.put(AdType,adbean.getType());
        cv.put(AppIcon,Utility.getBytes(adbean.getAppIcon()));
        cv.put(Download_Type,adbean.getDownloadType());

        long returnvalur = db.insertOrThrow(TNAME, null, cv);
        db.close();
        return returnvalur;
    }

    public int Count(Context context) {
        dbhelper= new DatabaseHelper(context);
        db =dbhelper.getReadableDatabase();

        String sql = "SELECT * FROM " + TNAME;
        Cursor lCursor = db.rawQuery(sql, null);
        int count = lCursor.getCount();
        lCursor.close();
        db.close();
        return count;
    }

    /**
     * Returns all rows in query order, or an empty list when the table has none.
     */
    public ArrayList<SavedAdsBean>  GetAllAds(Context context)
    {
        dbhelper= new DatabaseHelper(context);
        db =dbhelper.getReadableDatabase();
        ArrayList<SavedAdsBean> adlist=new ArrayList<SavedAdsBean>();

        String sql = "SELECT * FROM " + TNAME;
        Cursor TCursor1 = db.rawQuery(sql, null);

        if (TCursor1 != null && TCursor1.moveToFirst()) {
            do {
                SavedAdsBean bean= new SavedAdsBean();

               // The indexes follow the CREATE order, not the field order: 5 is ad_type, 6 is the
               // icon blob and 7 is download_type.
               bean.setAppname(TCursor1.getString(1));
               bean.setGoogleplayurl(TCursor1.getString(2));
               bean.setSlno(TCursor1.getString(3));
               bean.setPackagename(TCursor1.getString(4));
               bean.setType(TCursor1.getString(5));
               bean.setAppIcon(Utility.getPhoto(TCursor1.getBlob(6)));
                bean.setDownloadType(TCursor1.getString(7));

                adlist.add(bean);

            }
            while (TCursor1.moveToNext());
        }
        TCursor1.close();
        db.close();
        return adlist;
    }
    /**
     * Clears rows of every ad type.
     */
    public void deleteAllRecords(Context context)
    {
        dbhelper= new DatabaseHelper(context);
        db =dbhelper.getWritableDatabase();
        db.delete(TNAME, null, null);
        db.close();
    }
    /**
     * Deletes only rows whose ad_type equals the given value. DeleteExitAdTable below works the
     * same way.
     */
    public void DeleteStartAdTable(Context context,String Start_type)
    {
        dbhelper= new DatabaseHelper(context);
        db=dbhelper.getWritableDatabase();
        db.delete(TNAME, AdType + " = ?",new String[] { String.valueOf(Start_type) });
        db.close();
    }
    public void DeleteExitAdTable (Context context,String Exit_type)
    {
        dbhelper= new DatabaseHelper(context);
        db=dbhelper.getWritableDatabase();
        db.delete(TNAME, AdType + " = ?",new String[] { String.valueOf(Exit_type) });
        db.close();
    }
}
