/*
 * Opens survey.db and defines its single cache table, which maps each unique param string to
 * non-null json text.
 */
package com.symedor.survey.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "survey.db";
    /**
     * When this number is higher than the version stored on the device, SQLiteOpenHelper calls
     * onUpgrade.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String TABLE_NAME = "cache_list";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PARAM = "param";
    public static final String COLUMN_JSON = "json";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PARAM
            + " CHAR(256) UNIQUE, " + COLUMN_JSON + " TEXT NOT NULL);";

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when the database file does not exist yet. SQLite does not enforce the
        // CHAR(256) length, but it does enforce UNIQUE and NOT NULL.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The table is dropped and rebuilt empty, so every cached row is discarded on any version
        // change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
