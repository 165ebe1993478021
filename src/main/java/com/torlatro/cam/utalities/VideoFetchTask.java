/*
 * Background task that requests details for a fixed set of YouTube videos. fetchVideos picks a
 * string-array resource of video ids by VideoCategory.category and sends all of them in one
 * videos.list call, using the key from resources. It then shuffles the items that come back and
 * returns them as the task result.
 */
package com.torlatro.cam.utalities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torlatro.cam.R;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class VideoFetchTask extends AsyncTask {
    private static final Long MAX_RESULTS = 20L;
    private static final String TAG = "e";
    boolean allowShuffle;
    private Context context;
    private YouTube youTube;


    public VideoFetchTask(Context context, YouTube connection, boolean allowShuffle) {
        youTube = connection;
        this.allowShuffle = allowShuffle;
        this.context = context;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    /**
     * Returns null if a failure happens before the list is created, such as a missing resource or
     * a category with no list. Otherwise it returns the shuffled response items, or an empty list.
     */
    protected List<Video> fetchVideos(String... strings) {
        List<Video> videoList = null;

        try {
            ArrayList<String> videoIds = null;
            // The category is read at fetch time, so a later change affects only later fetches.
            // Values other than 0 to 2 leave videoIds null. Any exception in this block is
            // printed and caught below.
            switch (VideoCategory.category) {

                case 0:
                    videoIds = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.new_videos)));
                    break;

                case 1:
                    videoIds = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.old_videos)));
                    break;
                case 2:
                    videoIds = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.movies)));
                    break;
            }

            VideoListResponse response = null;
            try {
                // The ids are joined into one comma-separated parameter, so a and b are sent as
                // "a,b". The fields mask limits the reply to id, title, description, high
                // thumbnail, duration and statistics.
                response = youTube.videos().list("snippet,contentDetails,statistics")
                        .setFields("items(id,snippet(title,description,thumbnails/high),contentDetails/duration,statistics)")
                        .setKey(context.getResources().getString(R.string.yt_api_key))
                        .setId(TextUtils.join(",", videoIds))
                        .execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returned as-is when the response could not be read
            videoList = new ArrayList<>();

            videoList = response.getItems();

            // The shuffle reorders the response's own list in place, so each call returns a new
            // random order.
            Collections.shuffle(videoList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return videoList;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast needs the task to be executed with an actual String array; a plain Object array
        // throws ClassCastException.
        return fetchVideos((String[]) objects);
    }
}
