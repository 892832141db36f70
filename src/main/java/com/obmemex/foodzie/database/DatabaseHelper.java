/*
 * Keeps a local SQLite database of past search texts. The single table is created on first open,
 * saveRecentHistory appends rows, and getRecentHistory reads them back without duplicates.
 */
package com.obmemex.foodzie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "foodzie";
    /**
     * onUpgrade is empty, so raising this version would run no migration and leave the table as it
     * is.
     */
    private static final int DATABASE_VERSION = 1;
    String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE 'recent_search' ( 'id' INTEGER PRIMARY KEY AUTOINCREMENT, 'search_text' TEXT )";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * @return cursor over the distinct recent search texts, or null if the query failed
     */
    public Cursor getRecentHistory() {
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            // DISTINCT folds repeats into one row: searching "soup" twice yields one entry. The
            // caller owns the returned cursor and must close it.
            String selectQuery = "select DISTINCT search_text from recent_search";
            cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * The keys in eventValues must be column names of recent_search, normally just search_text,
     * since SQLite assigns id. The database is closed right after the insert.
     */
    public void saveRecentHistory(ContentValues eventValues) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.insert("recent_search", null, eventValues);
        sqLiteDatabase.close();
        Log.e(TAG, "saveEvent() :" + eventValues.toString());
    }

}
