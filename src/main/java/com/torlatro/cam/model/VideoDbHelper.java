/*
 * Opens the app's SQLite file at schema version 1 and creates the saved-videos table on first
 * open. A version increase drops the table and recreates it, discarding every saved row.
 */
package com.torlatro.cam.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VideoDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "b";

    protected VideoDbHelper(Context context) {
        super(context, "hair_style_db.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(VideoContract.CREATE_TABLE);
        Log.d(TAG, "Table Saved Videos is Created....");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + VideoContract.TABLE_NAME);
        onCreate(db);
    }
}
