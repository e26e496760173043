/*
 * Caches response text in SQLite, keyed by a request parameter string. insertOrUpdate stores or
 * replaces the text for a key and getContent reads it back. Both work through the one writable
 * database that the constructor opens.
 */
package com.symedor.survey.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class CacheDAO
{
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private String[] allColumns = { DBHelper.COLUMN_ID, DBHelper.COLUMN_PARAM,
            DBHelper.COLUMN_JSON };

    public CacheDAO(Context context)
    {
        dbHelper = new DBHelper(context);
        // The database is opened here, when the object is built, and every later call uses this
        // same handle.
        database = dbHelper.getWritableDatabase();
    }

    public void insert(String param, String content)
    {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PARAM, param);
        values.put(DBHelper.COLUMN_JSON, content);
        // The param column is UNIQUE, so inserting a param that already has a row fails. In that
        // case SQLiteDatabase.insert returns -1 and adds no duplicate.
        database.insert(DBHelper.TABLE_NAME, null, values);
    }

    public void update(String param, String content)
    {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PARAM, param);
        values.put(DBHelper.COLUMN_JSON, content);
        String whereClause = DBHelper.COLUMN_PARAM + "=?";
        // Matches rows by param and overwrites both columns. If no row has that param, nothing
        // changes.
        database.update(DBHelper.TABLE_NAME, values, whereClause, new String[] { param });
    }

    public void insertOrUpdate(String param, String content)
    {
        // Null or empty content is ignored, so an empty response never replaces cached text.
        if (!TextUtils.isEmpty(content))
        {
            if (isContentExist(param))
            {
                update(param, content);
            }
            else
            {
                insert(param, content);
            }
        }
    }

    /**
     * Returns true only when a row for param exists and its json text is non-empty. A missing row
     * and an empty string both give false.
     */
    private boolean isContentExist(String param)
    {
        String paramStr = DBHelper.COLUMN_PARAM + " = ?";
        Cursor cursor = database.query(DBHelper.TABLE_NAME, allColumns, paramStr,
                new String[] { param }, null, null, null);

        boolean isAvailable = false;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            String content = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_JSON));
            if (TextUtils.isEmpty(content))
            {
                isAvailable = false;
            }
            else
            {
                isAvailable = true;
            }
        }
        cursor.close();
        return isAvailable;
    }

    public String getContent(String param)
    {
        String paramStr = DBHelper.COLUMN_PARAM + " = ?";
        Cursor cursor = database.query(DBHelper.TABLE_NAME, allColumns, paramStr,
                new String[] { param }, null, null, null);

        String content = null;
        // Returns null when no row matches. Only the json column of the first row is read, and the
        // UNIQUE param column allows at most one matching row.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            content = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_JSON));
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return content;
    }
}
