/*
 * Shows a YouTube playlist as a list of video cards, fetching it a page at a time with
 * PlaylistFetchTask and adding each page through appendVideos. onActivityCreated starts the load
 * via showConnectionSnackbar, which fetches only when the network is reported available and
 * otherwise offers a RETRY action that repeats the check. In fallback mode PlaylistTokenTask first
 * collects the playlist's page tokens into pageTokens and loads from the last one, while the
 * normal path loads from the start. The scroll position is saved on pause and on state save, and
 * restored on resume, on view-state restore and when the first page arrives.
 */
package com.torlatro.cam.playlist;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torlatro.cam.R;
import com.torlatro.cam.ativities.MainActivity;
import com.torlatro.cam.admob.AdLoadListener;
import com.torlatro.cam.model.AdUtils;
import com.torlatro.cam.model.VideoResultList;
import com.torlatro.cam.utalities.PlaylistFetchTask;
import com.torlatro.cam.utalities.VideoListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.ArrayList;

public class PlaylistFragment2 extends Fragment implements View.OnClickListener {
    private static final String TAG = "d";
    /**
     * Wait before a failed ad load is retried; 60000 ms is one minute.
     */
    private static final long AD_RETRY_DELAY_MS = 60000;
    public int pageIndex;
    /**
     * Next-page tokens collected by PlaylistTokenTask in playlist order; the last entry is where
     * the fallback load starts. Each task appends from its background thread, and the tasks run
     * one after another because each starts the next from onPostExecute.
     */
    public ArrayList<String> pageTokens = new ArrayList<String>();
    private String playlistId;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private VideoListAdapter adapter;
    /**
     * Rebuilt on each showConnectionSnackbar call and anchored to snackbarLayout, so onCreateView
     * must have set snackbarLayout first.
     */
    Snackbar snackbar;
    CoordinatorLayout snackbarLayout;
    /**
     * Handle to a YouTube playlist
     */
    private VideoResultList playlist;
    /**
     * YouTube Data API client
     */
    private YouTube youTubeService;
    /**
     * Fallback loader implementation modifier
     */
    private boolean useFallbackLoader;
    // Holds the scroll position of cards
    Parcelable scrollState;
    /**
     * Built in onPause to hold the scroll position under "RCVID"; onResume restores from it only
     * when it is non-null, so the first resume restores nothing.
     */
    Bundle pauseState;
    private ProgressBar progressBar;
    private AdView adView;

    /**
     * Binds a new VideoListAdapter over videoList, replacing the one on the RecyclerView. Its
     * load-more callback ignores the index and token the adapter passes and fetches from
     * videoList's own next-page token, so that token, advanced by appendVideos, is the only paging
     * cursor. The host activity must be a MainActivity; a failed cast or other exception is
     * printed before the field is assigned, leaving the previous adapter in place.
     */
    private void setupAdapter(VideoResultList videoList) {
        try {

            adapter = new VideoListAdapter(videoList, new LoadMoreListener() {
                @Override
                public void onLoadMore(int index, String token) {
                    Toast.makeText(getActivity(), "Loading More Videos", Toast.LENGTH_SHORT).show();
                    new PlaylistFetchTask(getActivity(), youTubeService, isFallbackLoader()) {
                        @Override
                        public void onPostExecute(Pair<String, ArrayList<Video>> result) {
                            onPageFetched(result);
                        }

                        public void onPageFetched(Pair<String, ArrayList<Video>> nextPageResults) {
                            // Hides the spinner before appendVideos, which shows it again and
                            // hides it when done.
                            progressBar.setVisibility(View.GONE);
                            appendVideos(videoList, nextPageResults);
                        }
                    }.execute(videoList.query, videoList.getNextPageToken());
                }
            }, (MainActivity) getActivity());
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Append videos from the next result page to the playlist adapter
     *
     * @param nextPageResults {@link Pair} of the page token and video results
     */
    private void appendVideos(final VideoResultList videoList, Pair<String, ArrayList<Video>> nextPageResults) {
        // On a null result the method hides the progress bar and returns, and the list's
        // next-page token stays unchanged.
        try {
            // Shown first so the spinner covers the list update; every path below that does not
            // throw hides it again.
            progressBar.setVisibility(View.VISIBLE);
            if (nextPageResults == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // The count before the append is the insert position: with 20 videos listed and a
            // 20-video page, items 20 to 39 are reported inserted.
            int oldItemsCount = videoList.size();
            // Stored before the size check, so an empty page still advances the cursor and the
            // follow-up fetch below reads the new token.
            videoList.setNextPageToken(nextPageResults.first);
            if (nextPageResults.second.size() != 0) {

                videoList.addAll(nextPageResults.second);
                adapter.notifyItemRangeInserted(oldItemsCount, nextPageResults.second.size());
                adapter.notifyDataSetChanged();
                recyclerView.getLayoutManager().requestLayout();
                // The first page after a recreation goes back to the saved scroll position, which
                // the empty list's first layout has dropped.
                if (oldItemsCount == 0 && scrollState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                }
            } else if (nextPageResults.first != null) {
                // An empty page triggers an immediate fetch of the next one. This repeats until a
                // page has videos, a fetch returns null or no page follows.
                new PlaylistFetchTask(getActivity(), youTubeService, isFallbackLoader()) {
                    @Override
                    public void onPostExecute(Pair<String, ArrayList<Video>> result) {
                        onPageFetched(result);
                    }

                    public void onPageFetched(Pair<String, ArrayList<Video>> nextPageResults) {
                        progressBar.setVisibility(View.GONE);
                        appendVideos(videoList, nextPageResults);
                    }
                }.execute(videoList.query, videoList.getNextPageToken());

            }
            progressBar.setVisibility(View.GONE);

            // Also runs when a follow-up fetch has just been started, before that next page
            // arrives.
            onVideosAppended();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Called after new videos have been appended; does nothing here.
    public void onVideosAppended() {
    }

    /**
     * Issues a fresh ad request, then installs a new listener that replaces the previous one. It
     * runs from onCreateView and again from showConnectionSnackbar when the network is up, so one
     * view can request more than once.
     */
    public void loadAd(final Context context) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // A failed load retries after AD_RETRY_DELAY_MS as long as the network is reported
        // available. The ad view becomes visible only after a successful load.
        adView.setAdListener(new AdLoadListener(context) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdUtils.isNetworkAvailable(context)) {
                    // The delayed retry calls loadAd again, which installs another listener, so
                    // each failure schedules at most one further attempt.
                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(context);
                        }
                    }, AD_RETRY_DELAY_MS);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * onCreate also sets this from the "flag" argument, overwriting an earlier value when
     * arguments are present; tasks read the value when they are created.
     */
    public void setFallbackLoader(boolean fallbackLoader) {
        useFallbackLoader = fallbackLoader;
    }

    /**
     * Must be set before the first load: every fetch task and the token walk are built with this
     * client.
     */
    public void setYouTubeService(YouTube youTubeService) {
        this.youTubeService = youTubeService;
    }

    public boolean isFallbackLoader() {
        return useFallbackLoader;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, TAG + " onActivityCreated is called....");

        // Loading starts before the saved scroll state is read, yet appendVideos still sees
        // scrollState: fetch results arrive through onPostExecute on the main thread, after this
        // method has returned.
        showConnectionSnackbar();
        if (savedInstanceState != null) {
            scrollState = savedInstanceState.getParcelable("RCV");

        }
    }

    /**
     * Retry entry point: the RETRY action calls onClick, which runs this again. With a network it
     * loads videos and requests an ad; without one it shows an indefinite snackbar that stays
     * until the user acts. A new snackbar is built on every call, even when it is not shown.
     */
    public void showConnectionSnackbar() {
        try {
            snackbar = Snackbar.make(snackbarLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", this);
            snackbar.setActionTextColor(Color.YELLOW);

            if (AdUtils.isNetworkAvailable(getActivity())) {
                loadPlaylistVideos();
                loadAd(getActivity());
            } else {
                snackbar.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing playlist is only rebound to a new adapter without fetching, so a recreated view
     * shows the pages already loaded. In fallback mode the token walk runs first and builds the
     * playlist when it ends. Otherwise an empty playlist is bound and its first page fetched from
     * the token the new list reports.
     */
    public void loadPlaylistVideos() {
        try {
            if (playlist != null) {
                setupAdapter(playlist);
            } else if (isFallbackLoader()) {
                progressBar.setVisibility(View.VISIBLE);
                new PlaylistTokenTask(youTubeService).execute(playlistId);
            } else {
                playlist = new VideoResultList(playlistId);
                // Bound before the fetch so appendVideos has an adapter to notify.
                setupAdapter(playlist);
                new PlaylistFetchTask(getActivity(), youTubeService, isFallbackLoader()) {
                    @Override
                    public void onPostExecute(Pair<String, ArrayList<Video>> result) {
                        onPageFetched(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    public void onPageFetched(Pair<String, ArrayList<Video>> result) {
                        appendVideos(playlist, result);
                    }
                }.execute(playlist.query, playlist.getNextPageToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        showConnectionSnackbar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, TAG + " onConfigurationChanged is called....");

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "Landscape mode....");

        } else {
            Log.e(TAG, "Portrait mode....");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = 0;
        if (getArguments() != null) {
            playlistId = getArguments().getString("YOUTUBE_PLAYLIST_ID");
            setFallbackLoader(getArguments().getBoolean("flag"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            Log.e(TAG, "onCreateView is called....");
            view = inflater.inflate(R.layout.youtube_recycler_view_fragment, container, false);

            progressBar = (ProgressBar) view.findViewById(R.id.circular_progress_bar);

            adView = (AdView) view.findViewById(R.id.adView1);
            loadAd(getActivity());

            snackbarLayout = (CoordinatorLayout) view.findViewById(R.id.snackbarCoordinatorLayout);

            recyclerView = (RecyclerView) view.findViewById(R.id.youtube_recycler_view);
            Resources resources = this.getResources();
            if (resources.getBoolean(R.bool.isTablet)) {
                layoutManager = new StaggeredGridLayoutManager(resources.getInteger(R.integer.columns), StaggeredGridLayoutManager.VERTICAL);
            } else {
                layoutManager = new LinearLayoutManager(getActivity());
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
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
    public void onPause() {
        super.onPause();
        try {
            Log.e(TAG, TAG + " onPause is called....");
            pauseState = new Bundle();
            // Save RecyclerView current scroll position
            scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
            pauseState.putParcelable("RCVID", scrollState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Log.e(TAG, TAG + " onResume is called....");
            if (pauseState != null) {
                Parcelable restoreRecyclerViewState = pauseState.getParcelable("RCVID");
                recyclerView.getLayoutManager().onRestoreInstanceState(restoreRecyclerViewState);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, TAG + " onSaveInstanceState is called....");
        try {
            // Save RecyclerView current scroll position
            scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("RCV", scrollState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, TAG + " onStop is called....");
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(TAG, TAG + " onViewStateRestored is called....");
        if (savedInstanceState != null) {
            // Retrieve RecyclerView current scroll position
            Parcelable restoreRecyclerViewState = savedInstanceState.getParcelable("RCV");
            recyclerView.getLayoutManager().onRestoreInstanceState(restoreRecyclerViewState);
        }
    }

    /**
     * The adapter passes an index and a token; the listener in setupAdapter uses neither.
     */
    public interface LoadMoreListener {
        public void onLoadMore(final int index, final String token);
    }

    /**
     * A task that walks a playlist's pages and collects their next page tokens.
     */
    public class PlaylistTokenTask extends AsyncTask<String, Void, String> {

        private final String TAG = PlaylistTokenTask.class.getSimpleName();
        /**
         * Only the token fields are requested, so page size sets the number of requests: a 45-item
         * playlist takes three (20, 20 and 5 items).
         */
        private final Long maxResults = Long.valueOf(20);
        private boolean fromNextPage = false;
        private YouTube youTube;

        public PlaylistTokenTask(YouTube youTube) {
            this.youTube = youTube;
        }

        public PlaylistTokenTask(YouTube youTube, boolean fromNextPage) {
            this.youTube = youTube;
            this.fromNextPage = fromNextPage;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchNextPageToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenLoaded(token);
        }

        /**
         * Requests one page and returns its next-page token after adding it to pageTokens. It
         * returns null on an IOException, a null response, a last page with no next token, or an
         * exception thrown before a token is read; onTokenLoaded treats any null as the end of the
         * walk.
         */
        protected String fetchNextPageToken(String... params) {
            String token = null;
            try {
                String playlistId = params[0];
                // Without a second parameter no page token is sent, so the first page is read.
                String pageToken = params.length == 2 ? params[1] : null;

                PlaylistItemListResponse playlistResponse;
                try {
                    playlistResponse = youTube.playlistItems()
                            .list("snippet")
                            .setPlaylistId(playlistId)
                            .setPageToken(pageToken)
                            .setFields("nextPageToken,prevPageToken")
                            .setMaxResults(maxResults)
                            .setKey(getActivity().getResources().getString(R.string.yt_api_key))
                            .execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                if (playlistResponse == null) {
                    Log.e(TAG, "Failed to get playlist");
                    return token;
                } else {
                    if (playlistResponse.getNextPageToken() != null) {
                        // Remember every token so the last page can be fetched afterwards
                        token = playlistResponse.getNextPageToken();
                        pageTokens.add(token);
                    } else {
                        return token;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return token;
        }

        /**
         * Each non-null token starts a new task for the following page, always with the outer
         * playlistId. For a 45-item playlist the first request yields T1, the second T2 and the
         * third none; pageTokens is then [T1, T2], and the videos are fetched from T2, the last
         * page.
         */
        protected void onTokenLoaded(String token) {
            super.onPostExecute(token);
            if (token != null) {
                // Keep following next page tokens until the last page is reached
                new PlaylistTokenTask(youTube, true).execute(playlistId, token);
            } else {
                // The walk's end builds the playlist and binds its adapter before the fetch, so
                // appendVideos has one to notify.
                playlist = new VideoResultList(playlistId);
                setupAdapter(playlist);

                // Fetch the videos starting from the last collected page token
                try {
                    // Fetching starts at the last collected token, or at the first page when none
                    // was collected, so only that page is loaded here. Earlier pages come through
                    // load-more.
                    new PlaylistFetchTask(getActivity(), youTube, true) {
                        @Override
                        public void onPostExecute(Pair<String, ArrayList<Video>> result) {
                            onPageFetched(result);
                        }

                        public void onPageFetched(Pair<String, ArrayList<Video>> result) {
                            // appendVideos also hides the spinner that loadPlaylistVideos showed
                            // before the walk began.
                            appendVideos(playlist, result);
                        }
                    }.execute(playlist.query, pageTokens.isEmpty() ? null : pageTokens.get(pageTokens.size() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
