/*
 * Hosts every screen in the window's content root, one fragment at a time: the options menu picks
 * a category list, a playlist read from its start or its end, or the saved videos, and playVideo
 * or playSavedVideo puts the player on top of the list. One YouTube client is built for each
 * activity and handed to the list fragments as they attach. One AdUtils starts loading the ad when
 * the activity is created and shows it each time a video opens. On destroy the app's cache
 * directory is cleared.
 */
package com.torlatro.cam.ativities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.torlatro.cam.R;
import com.torlatro.cam.model.AdUtils;
import com.torlatro.cam.playlist.PlaylistFragment;
import com.torlatro.cam.playlist.PlaylistFragment2;
import com.torlatro.cam.playlist.VideoListFragment;
import com.torlatro.cam.playlist.VideoPlayerFragment;
import com.torlatro.cam.utalities.VideoCategory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

/**
 * The start: one fragment container, the options menu that picks the list, the player and the
 * interstitial ad.
 */
public class MainActivity extends AppCompatActivity implements VideoListFragment.VideoListListener {
    /**
     * System property that points the YouTube Data API client at another root URL; without it the
     * real service is used.
     */
    public static final String ROOT_URL_SETTING = "youtube.rootUrl";

    /**
     * One client serves the whole activity, and the list fragments receive this same instance, so
     * it has to exist before any fragment attaches.
     */
    private YouTube youtube;
    /**
     * Package-private, and created only after super.onCreate, so it is still null while restored
     * fragments attach; PlayerTest reads the interstitial through it.
     */
    AdUtils adUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, which re-attaches fragments that need the client.
        youtube = new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setRootUrl(System.getProperty(ROOT_URL_SETTING, YouTube.DEFAULT_ROOT_URL))
                .setApplicationName(getString(R.string.app_name))
                .build();
        super.onCreate(savedInstanceState);
        adUtils = new AdUtils(this);
        // Loading starts here so that an ad can be ready by the time the first video opens;
        // playVideo only shows it.
        adUtils.loadAd(this);
        // Only on a first start: after a restore the fragment manager brings back the screen that
        // was showing, and showCategory would replace it and reset VideoCategory.category to 0.
        if (savedInstanceState == null) {
            showCategory(0);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each list fragment gets the client here, also one that the system recreates.
        if (fragment instanceof PlaylistFragment) {
            ((PlaylistFragment) fragment).setYoutube(youtube);
        } else if (fragment instanceof PlaylistFragment2) {
            ((PlaylistFragment2) fragment).setYouTubeService(youtube);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to mark the selection as consumed; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            // The three category items share one fragment type and differ only in the number
            // stored in VideoCategory.category: 0 for new videos, 1 for old videos and 2 for
            // movies.
            case R.id.menu_new_videos:
                showCategory(0);
                return true;
            case R.id.menu_old_videos:
                showCategory(1);
                return true;
            case R.id.menu_movies:
                showCategory(2);
                return true;
            case R.id.menu_playlist:
                showPlaylist(false);
                return true;
            case R.id.menu_playlist_end:
                showPlaylist(true);
                return true;
            case R.id.menu_saved_videos:
                // This fragment gets no client, because onAttachFragment hands one only to the two
                // playlist fragment types.
                showFragment(VideoListFragment.newInstance(), false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCategory(int category) {
        // This is a static field, and it is set before the fragment is created so that the new
        // list reads this category; every category passes the same playlist id.
        VideoCategory.category = category;
        showFragment(PlaylistFragment.newInstance(youtube, getString(R.string.playlist_id), false), false);
    }

    private void showPlaylist(boolean fromEnd) {
        Bundle args = new Bundle();
        // The fragment must read these keys with the same spelling; "flag" carries fromEnd, which
        // is true only for the menu_playlist_end item.
        args.putString("YOUTUBE_PLAYLIST_ID", getString(R.string.playlist_id));
        args.putBoolean("flag", fromEnd);
        PlaylistFragment2 fragment = new PlaylistFragment2();
        fragment.setArguments(args);
        showFragment(fragment, false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // Replacing the fragment in the content root keeps exactly one screen in the window.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        // Only the player is put on the back stack, so Back returns from it to the list, while
        // switching between lists leaves no history.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opens the player on a video from a list; the bundle carries it under "Video_Data".
     */
    public void playVideo(Bundle videoData) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(videoData);
        showFragment(fragment, true);
        // The ad is shown after the player transaction is committed; PlayerTest checks that
        // afterwards the shown ad is no longer loaded and that AdUtils holds a new one.
        adUtils.showAd();
    }

    /**
     * Opens the player on a saved video, known by its id alone.
     */
    public void playSavedVideo(String videoId) {
        // Only the id goes in, under "ID" rather than "Video_Data", so the player has no title,
        // duration or image for this video, and PlayerTest shows that its heart then saves
        // nothing.
        Bundle args = new Bundle();
        args.putString("ID", videoId);
        playVideo(args);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass tears down and removes the whole cache directory;
        // MainActivityTest checks that a file placed in it is gone.
        AdUtils.clearCache(this);
    }
}
