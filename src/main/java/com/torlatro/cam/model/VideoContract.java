/*
 * Names the saved-videos table and its columns and builds the SQL that creates the table. The
 * video id is the primary key, so inserting the same id twice fails. CREATE_TABLE takes the names'
 * values when the class loads.
 */
package com.torlatro.cam.model;

public class VideoContract {
    protected  static String TABLE_NAME="saved_videos";

    protected  static String COLUMN_ID="v_id";
    protected  static String COLUMN_VIDEO_ID="video_id";
    protected  static String COLUMN_TITLE="v_title";
    protected  static String COLUMN_IMAGE="v_image";
    protected  static String COLUMN_DURATION="v_duration";

    protected static final  String CREATE_TABLE="CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_VIDEO_ID + " TEXT PRIMARY KEY NOT NULL," +
            COLUMN_TITLE + " TEXT NOT NULL," +
            COLUMN_IMAGE + " BLOB NOT NULL," +
            COLUMN_DURATION + " TEXT NOT NULL)";
}
