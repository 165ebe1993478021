/*
 * Fetches one page of a YouTube playlist on a background thread and returns its videos with a page
 * token. fetchPage makes two Data API calls. The first lists up to twenty playlist items and asks
 * only for their video ids and paging tokens; the second fetches those videos' snippet, duration
 * and statistics. The fetchPrevious flag set at construction picks the direction: a previous page
 * comes back reversed with the previous token, and a next page comes back shuffled with the next
 * token. Any failure yields null.
 */
package com.torlatro.cam.utalities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torlatro.cam.R;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PlaylistFetchTask extends AsyncTask<String, Void, Pair<String, ArrayList<Video>>> {
    private static final String TAG = "d";
    boolean fetchPrevious;
    private YouTube youtube;
    private Context context;
    /**
     * Items per page, so the video request holds at most this many ids.
     */
    private static final Long PAGE_SIZE = 20L;

    public PlaylistFetchTask(Context context,YouTube youtube,boolean fetchPrevious) {
        this.youtube = youtube;
        this.fetchPrevious=fetchPrevious;
        this.context=context;
    }

    /**
     * When values holds only the id, the token stays null and the first page is requested.
     */
    protected Pair<String, ArrayList<Video>> fetchPage(String... values) {
        try {

            String playlistId = values[0];
            String nextPageToken = null;

            if (values.length == 2) {
                nextPageToken = values[1];
            }

            PlaylistItemListResponse playlistResult = null;

            try {

                // With no YouTube client nothing is requested, so playlistResult stays null and
                // the method logs and returns null.
                if (youtube != null) {
                    playlistResult = youtube.playlistItems().list("snippet")
                            .setPlaylistId(playlistId)
                            .setPageToken(nextPageToken)
                            .setFields("pageInfo,nextPageToken,prevPageToken,items(id,snippet(resourceId/videoId))")
                            .setMaxResults(PAGE_SIZE)
                            .setKey(context.getResources().getString(R.string.yt_api_key))
                            .execute();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            if (playlistResult != null) {
                ArrayList<String> videoIds = new ArrayList<String>();

                for (PlaylistItem item : playlistResult.getItems()) {
                    videoIds.add(item.getSnippet().getResourceId().getVideoId());
                }

                VideoListResponse videoResult = null;

                try {

                    videoResult = youtube.videos()
                            .list("snippet,contentDetails,statistics")
                            .setFields("items(id,snippet(title,description," +
                                    "thumbnails/high),contentDetails/duration,statistics)")
                            .setKey(context.getResources().getString(R.string.yt_api_key))
                            .setId(TextUtils.join(",", videoIds)).execute();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the video request failed, videoResult is null and getItems throws; the outer
                // catch turns that into a null result.
                if (fetchPrevious) {
                    List<Video> videos = videoResult.getItems();
                    Collections.reverse(videos);
                    return new Pair(playlistResult.getPrevPageToken(), videos);
                } else {
                    List<Video> videos = videoResult.getItems();
                    Collections.shuffle(videos);
                    return new Pair(playlistResult.getNextPageToken(), videos);
                }

            } else {
                Log.e(TAG, "Failed to get playlist");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected Pair<String, ArrayList<Video>> doInBackground(String... params) {
        // The task is executed with the playlist id and an optional page token.
        return fetchPage(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
