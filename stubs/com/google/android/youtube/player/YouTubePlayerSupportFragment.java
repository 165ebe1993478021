// Stand-in for the YouTube Android Player API's support fragment: no video is streamed. Its view
// is a text panel that shows which video the player has loaded and whether it plays. initialize
// reports success once the view exists.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;
    private TextView screen;
    private String videoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(getActivity());
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setText("No video");
        return screen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onInitializationSuccess(this, new Player(), false);
            listener = null;
        }
    }

    private class Player implements YouTubePlayer {
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            screen.setText("Loaded " + id);
        }

        @Override
        public void play() {
            screen.setText("Playing " + videoId);
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener fullscreenListener) {
        }
    }
}
