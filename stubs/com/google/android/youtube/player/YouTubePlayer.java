// Stand-in for the YouTube Android Player API (no registry serves it): the player interface and
// the nested types that the app uses. YouTubePlayerSupportFragment hands out the one player.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId);

    void play();

    void setOnFullscreenListener(OnFullscreenListener listener);

    enum PlayerStyle {DEFAULT}

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
