package com.ixvetor.callernameannouncer.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Keeps config strings in the confignumber table through DatabaseHelper. Each method opens and
 * closes its own database handle.
 */
public class SaveConfigId {

    String TNAME = "confignumber";
    String CONFIG = "config";

    SQLiteDatabase db;
    DatabaseHelper dbhelper;

    String sql = "CREATE TABLE IF NOT EXISTS " + TNAME + " (id INTEGER PRIMARY KEY, "
            + CONFIG + " text not null);";


    /**
     * Receives the database from the caller. CREATE IF NOT EXISTS makes repeated calls harmless.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql);

    }

    public double insertConfig(String Config,Context context) {

        dbhelper= new DatabaseHelper(context);
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put(CONFIG, Config);

        // insertOrThrow throws SQLException rather than returning -1. The long row id is widened
        // to double.
        double result = db.insertOrThrow(TNAME, null, cv);
        db.close();
        return result;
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
     * Returns the config of the last row the cursor reads, or null for an empty table. Column 1 is
     * config because id is column 0.
     */
    public String RetreiveConfig(Context context)
    {
        dbhelper= new DatabaseHelper(context);
        db =dbhelper.getWritableDatabase();

        String ConfigNumber = null;

        String sql = "SELECT * FROM " + TNAME;
        Cursor TCursor1 = db.rawQuery(sql, null);

        if (TCursor1 != null && TCursor1.moveToFirst()) {
            do {
                ConfigNumber = TCursor1.getString(1);

            }
            while (TCursor1.moveToNext());
        }
        TCursor1.close();
        db.close();
        return ConfigNumber;
    }
   /**
    * Removes every row; the table itself stays.
    */
   public void deleteConfig(Context context)
   {
       dbhelper= new DatabaseHelper(context);
       db =dbhelper.getWritableDatabase();
       db.delete(TNAME, null, null);
       db.close();
       Log.i("test","Delete Config");
   }

}
