/*
 * Stores, lists, checks and deletes saved videos in the SQLite table defined by VideoContract.
 * Each of the four data operations first calls openDatabase, which asks the helper for a writable
 * database and so creates the table on first use. Rows are mapped into VideoData by
 * cursorToVideos, which reads the PROJECTION columns by name. Inserting, checking and deleting
 * catch exceptions and report false, but getAllVideos lets database errors propagate.
 */
package com.torlatro.cam.model;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {
    public static final String TAG = "d";
    /**
     * Set by openDatabase, which each operation calls before using it.
     */
    SQLiteDatabase database;
    SQLiteOpenHelper dbHelper;
    public   static final String[] PROJECTION = new String[]{VideoContract.COLUMN_VIDEO_ID,
            VideoContract.COLUMN_TITLE, VideoContract.COLUMN_IMAGE, VideoContract.COLUMN_DURATION};

    public VideoDao(Activity activity) {
        dbHelper = new VideoDbHelper(activity);
    }

    /**
     * Returns an empty list for zero rows and null if reading any row throws; the caller closes
     * the cursor.
     */
    private List<VideoData> cursorToVideos(Cursor cursor) {
        try {
            List<VideoData> videos = new ArrayList<>();

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    VideoData video = new VideoData();
                    video.setVideoId(cursor.getString(cursor.getColumnIndex(VideoContract.COLUMN_VIDEO_ID)));
                    video.setTitle(cursor.getString(cursor.getColumnIndex(VideoContract.COLUMN_TITLE)));
                    video.setImage(cursor.getBlob(cursor.getColumnIndex(VideoContract.COLUMN_IMAGE)));
                    video.setDuration(cursor.getString(cursor.getColumnIndex(VideoContract.COLUMN_DURATION)));
                    videos.add(video);
                }
            }
            return videos;

        } catch (Exception Ex) {
            Ex.printStackTrace();
            return null;
        }
    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
        Log.d(TAG, "Database is open....");
    }

    public boolean insertVideo(VideoData video) {
        boolean isVideoSaved = false;

        try {
            openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(VideoContract.COLUMN_VIDEO_ID, video.getVideoId());
            contentValues.put(VideoContract.COLUMN_TITLE, video.getTitle());
            contentValues.put(VideoContract.COLUMN_IMAGE, video.getImage());
            contentValues.put(VideoContract.COLUMN_DURATION, video.getDuration());

            // insert returns -1 on failure, for example a second row with the same primary-key
            // video id; on success the new row id is copied onto the video.
            final long videoRowId = database.insert(VideoContract.TABLE_NAME, null, contentValues);
            if (videoRowId != -1) {
                isVideoSaved = true;
                video.setRowId(videoRowId);
            } else {
                isVideoSaved = false;
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        return isVideoSaved;
    }

    public boolean hasVideo(String videoId) {
        boolean videoIsSaved = false;

        try {
            openDatabase();
            String where = VideoContract.COLUMN_VIDEO_ID + "= ?";

            // Only the row count matters; the cursor is closed before returning, and any error
            // counts as not saved.
            Cursor cursor= database.query(VideoContract.TABLE_NAME, PROJECTION, where, new String[]{videoId}, null, null, null );
            Log.e(TAG, "Returned " + cursor.getCount() + " Rows....");
            videoIsSaved=cursor.getCount()>0;
            cursor.close();

        }catch (Exception ex){
            ex.printStackTrace();
            videoIsSaved=false;
        }

        return videoIsSaved;
    }

    public List<VideoData> getAllVideos(){
        openDatabase();
        // A null selection returns every row. This method does not catch, so database errors reach
        // the caller, and a failed mapping returns null.
        Cursor cursor=database.query(VideoContract.TABLE_NAME,PROJECTION,null,null,null,null,null);
        Log.e(TAG, "Returned " + cursor.getCount() + " Rows....");
        List<VideoData> videos = cursorToVideos(cursor);
        cursor.close();
        return videos;
    }
    public boolean deleteVideo(String videoId) {
        boolean recordDeleted= false;

        try {
            openDatabase();
            String whereClause = VideoContract.COLUMN_VIDEO_ID + "= ?";
            int recordCount = database.delete(VideoContract.TABLE_NAME, whereClause, new String[]{videoId});

            // The id is the primary key, so at most one row matches; zero rows deleted returns
            // false.
            if (recordCount == 1) {
                recordDeleted= true;
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        return recordDeleted;
    }
}
