/*
 * Plays one YouTube video in a child YouTubePlayerSupportFragment and lets the user save it to or
 * delete it from the local VideoDao store through a menu item. onCreate reads the video from the
 * arguments, onCreateView adds and initializes the player, and onInitializationSuccess loads and
 * starts the video. The menu item's icon doubles as the saved state: onCreateOptionsMenu sets it
 * from the store, and onOptionsItemSelected reads it to choose between saving and the delete
 * dialog. The instance is retained across configuration changes.
 */
package com.torlatro.cam.playlist;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torlatro.cam.R;
import com.torlatro.cam.model.VideoDao;
import com.torlatro.cam.model.VideoData;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class VideoPlayerFragment extends Fragment implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = "b";

    public YouTubePlayer player;

    /**
     * Follows the player's fullscreen state through the listener set in onInitializationSuccess.
     */
    public boolean fullscreen = false;
    private String videoId;
    /**
     * Loaded in onCreateView; the icon comparison in onOptionsItemSelected depends on these exact
     * drawables.
     */
    private Drawable savedIcon;
    private Drawable unsavedIcon;

    /**
     * Non-null only when the arguments carried "Video_Data" rather than "ID"; saving needs it,
     * deleting needs only the id.
     */
    VideoData video;
    VideoDao savedVideoStore;

    /**
     * Returns the store's result, or false without touching the store when no VideoData was
     * passed.
     */
    private boolean saveVideo() {
        if (video != null)
            return savedVideoStore.insertVideo(video);
        return false;
    }

    private boolean deleteVideo() {
        if (getVideoId() != null)
            return savedVideoStore.deleteVideo(getVideoId());
        return false;
    }

    /**
     * Adds a new player fragment into R.id.youtube_layout on each call and returns it for the
     * caller to initialize.
     */
    private YouTubePlayerSupportFragment addPlayerFragment() {

        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.youtube_layout, youTubePlayerFragment).commit();
        return youTubePlayerFragment;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Both buttons share one listener that switches on the button pressed; only Yes deletes, and
     * the icon turns to unsaved only when the store confirms the delete.
     */
    public void showDeleteDialog(final MenuItem item) {
        DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (!deleteVideo()) {
                            Toast.makeText(getActivity(), "Error: Video is not deleted.", Toast.LENGTH_SHORT).show();
                        } else {
                            item.setIcon(unsavedIcon);
                            Toast.makeText(getActivity(), "Video is deleted from saved video.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure, you want to delete a seved video? ").
                setPositiveButton("Yes", deleteDialogListener).
                setNegativeButton("No", deleteDialogListener).
                show();
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, TAG + " onConfigurationChanged is called....");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, TAG + " onCreateView is called....");

        savedVideoStore = new VideoDao(getActivity());

        // An "ID" string takes precedence; when it is absent, "Video_Data" must be present, since
        // a missing parcelable makes the getVideoId() call throw.
        if (getArguments() != null) {
            Bundle extras = getArguments();
            if (extras.getString("ID") != null) {
                setVideoId(extras.getString("ID"));
                video = null;
            } else {
                video = extras.getParcelable("Video_Data");
                setVideoId(video.getVideoId());
            }
        }
        setHasOptionsMenu(true);
        // Retaining the instance keeps the video, store and player fields across configuration
        // changes, and onCreate does not run again then.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops every item already in the menu before player_menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.player_menu, menu);
        // The icon is set from the store each time the menu is built, and later taps compare
        // against it.
        if (!savedVideoStore.hasVideo(getVideoId())) {
            menu.findItem(R.id.save_menu_option).setIcon(unsavedIcon);
        } else {
            menu.findItem(R.id.save_menu_option).setIcon(savedIcon);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, TAG + " onCreateView is called....");
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_player, container, false);
            // This fragment is the listener, so the outcome arrives in onInitializationFailure or
            // onInitializationSuccess.
            addPlayerFragment().initialize(getResources().getString(R.string.yt_api_key), this);
            savedIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp);
            unsavedIcon = getResources().getDrawable(R.drawable.ic_favorite_outline_white_24dp);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, TAG + " onDestroy is called....");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, TAG + " onDetach is called....");
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // A failure is only logged; player is not set and no video is loaded.
        Log.e(TAG, TAG + " onInitializationFailure is called....");
        Log.e(TAG, youTubeInitializationResult.toString());
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        Log.e(TAG, TAG + " onInitializationSuccess is called....");
        // On a restored player the video is not reloaded, so playback is not restarted; without a
        // video id nothing is loaded either.
        if (!wasRestored) {
            if (getVideoId() != null) {
                player = youTubePlayer;
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                player.loadVideo(getVideoId());
                player.play();
                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFull) {
                        fullscreen = isFull;
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menu_option) {
            // The current icon is the saved flag. Matching unsavedIcon's ConstantState means save,
            // and anything else opens the delete dialog. The icon is switched only when the store
            // reports the video saved.
            if (item.getIcon().getConstantState().equals(unsavedIcon.getConstantState())
                    && savedIcon != null) {
                if (saveVideo()) {
                    item.setIcon(savedIcon);
                    Toast.makeText(getActivity(), "Video is Saved.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Error: Video is already Saved.", Toast.LENGTH_SHORT).show();
                }
            } else {
                showDeleteDialog(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, TAG + " onPause is called....");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, TAG + " onResume is called....");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, TAG + " onStart is called....");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, TAG + " onStop is called....");
    }


}
