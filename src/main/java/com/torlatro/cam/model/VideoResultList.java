/*
 * Holds one page of Video results for a query, plus the token VideoListAdapter uses to request the
 * next page; a null or empty token means there are no more pages.
 */
package com.torlatro.cam.model;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;

public class VideoResultList extends ArrayList<Video> {
    private String nextPageToken;
    public final String query;

    public VideoResultList(String query) {
        this.query = query;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }
}
