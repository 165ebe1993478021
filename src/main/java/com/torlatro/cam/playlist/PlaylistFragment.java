/*
 * Shows one YouTube playlist as a scrolling list of videos in a RecyclerView, with a banner ad and
 * a retry snackbar when offline. The creation arguments give the playlist id and a cache-only
 * flag, and onActivityCreated starts loading through showNoConnection, which either calls
 * loadPlaylist or waits for the RETRY action. In cache-only mode PlaylistTokenTask chains itself
 * across pages, filling pageTokens, and then fetches only the last page; otherwise VideoFetchTask
 * fetches a page directly. Both paths end in appendVideos, which fills the shared playlist,
 * refreshes the adapter and reapplies any saved scroll position.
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

import com.torlatro.cam.R;
import com.torlatro.cam.ativities.MainActivity;
import com.torlatro.cam.admob.AdLoadListener;
import com.torlatro.cam.model.AdUtils;
import com.torlatro.cam.model.VideoResultList;
import com.torlatro.cam.utalities.PlaylistFetchTask;
import com.torlatro.cam.utalities.VideoFetchTask;
import com.torlatro.cam.utalities.VideoListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements View.OnClickListener{
    private final static String TAG = "a";
    private final static long AD_RETRY_DELAY_MS = 60000;
    /**
     * Only the playlist id and the cache-only flag go into the arguments bundle, which onCreate
     * reads back under the same keys; the YouTube client is set straight on the field, so only
     * this instance holds it.
     */
    public static PlaylistFragment newInstance(YouTube youtube,String playlistId,boolean cacheOnly) {
        Bundle args = new Bundle();
        args.putString("YOUTUBE_PLAYLIST_ID",playlistId);
        args.putBoolean("flag",cacheOnly);
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        fragment.setYoutube(youtube);
        return fragment;
    }

    // Walks the playlist page by page collecting next-page tokens, then fetches the last page.
    public class PlaylistTokenTask extends AsyncTask {
        private final String logTag = PlaylistTokenTask.class.getSimpleName();
        /**
         * Page size of each token request, so each collected token marks the start of a further 20
         * items.
         */
        private final Long maxResults = 20l;
        private boolean appendMode = false;
        private YouTube youtube;

        public PlaylistTokenTask(YouTube youtube) {
            this.youtube = youtube;
        }
        public PlaylistTokenTask(YouTube youtube,boolean append) {
            this.youtube  = youtube;
            this.appendMode  = append;
        }

        /**
         * Requests one page of the playlist named by params[0], starting at params[1] when it is
         * given, and limits the response to the page tokens so no item data is returned. A
         * non-null next token is appended to the fragment's pageTokens and returned; the last
         * page, a null response or an IOException all return null.
         */
        protected String fetchNextPageToken(String ... params){
            String nextPageToken = null;
            try{
                String listId = params[0];
                String pageToken = null;
                if(params.length==2){
                    pageToken = params[1];
                }
                PlaylistItemListResponse response;
                try{
                    response = youtube.playlistItems().list("snippet")
                            .setPlaylistId(listId)
                            .setPageToken(pageToken)
                            .setFields("nextPageToken,prevPageToken")
                            .setMaxResults(maxResults)
                            .setKey(getActivity().getResources().getString(R.string.yt_api_key))
                            .execute();
                }
                catch(IOException error){
                    error.printStackTrace();
                    return null;
                }

                if(response == null){
                    Log.e(logTag,"Failed to get playlist");
                    return null;
                }
                if(response.getNextPageToken() != null){
                    nextPageToken = response.getNextPageToken();
                    pageTokens.add(nextPageToken);

                    return nextPageToken;
                }
                return null;
            }
            catch(Exception error){
                // Any other exception returns nextPageToken, which is still null unless it was set
                // just before the return, so the walk ends as it does on the last page.
                error.printStackTrace();
                return nextPageToken;
            }
        }

        /**
         * Drives the walk: each non-null token starts a new task for the page after it, so the
         * requests run one after another until one returns null. For a 45-item playlist the first
         * call yields token A, the second token B and the third null, leaving pageTokens as [A,
         * B]; the fetch below then starts from B and receives items 41 to 45.
         */
        protected void onTokenFetched(String startPageToken) {
            super.onPostExecute(startPageToken);
            if(startPageToken != null){
                new PlaylistTokenTask(youtube,true).execute(new String[]{playlistId,startPageToken});
            }
            else{
                // The list and adapter are created only once the walk ends, so playlist stays null
                // while tokens are being collected, and a loadPlaylist call in that time starts
                // another walk.
                playlist = new VideoResultList(playlistId);
                setupAdapter(playlist);
                try{
                    // Fetches from the last collected token, or the first page when there is none.
                    new PlaylistFetchTask(getActivity(),youtube,true) {
                        @Override
                        public void onPostExecute(Pair<String,ArrayList<Video>> videos) {
                            onPlaylistFetched(videos);

                        }

                        public void onPlaylistFetched(Pair<String,ArrayList<Video>> page) {
                            // A null page passes null on, so appendVideos only hides the progress
                            // bar.
                            appendVideos(playlist, page == null ? null : page.second);
                        }


                    }.execute(new String[]{playlist.query,pageTokens.isEmpty() ? null : pageTokens.get(pageTokens.size() - 1 )});
                }
                catch (Exception error){
                    error.printStackTrace();
                }



            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The untyped AsyncTask hands over an Object[]; the cast holds because every execute
            // call on this task passes a String[].
            return fetchNextPageToken((String[]) params);
        }

        @Override
        protected void onPostExecute(Object pageToken) {
            onTokenFetched((String) pageToken);
        }
    }

    /**
     * Next-page tokens collected by PlaylistTokenTask in request order; the last one is where the
     * cache-only fetch starts, and no code here clears the list.
     */
    public ArrayList<String> pageTokens = new ArrayList<String>();
    private String playlistId;
    private YouTube youtube;
    public int pageIndex = 0;
    /**
     * Holds the scroll state saved in onPause under RCVID, so that onResume can put it back on the
     * layout manager.
     */
    Bundle savedState;
    /**
     * Latest layout-manager scroll state, written by onPause and onSaveInstanceState and read from
     * the saved RCV entry in onActivityCreated; appendVideos applies it to the first batch of
     * videos.
     */
    Parcelable scrollState;
    private boolean cacheOnly = false;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private VideoResultList playlist;
    private VideoListAdapter adapter;
    private AdView adView;
    CoordinatorLayout snackbarLayout;
    Snackbar snackbar;
    /**
     * Called from onCreateView and again from showNoConnection whenever the network is available.
     */
    public void loadAd(final Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Each failure while the network is available calls loadAd again after AD_RETRY_DELAY_MS,
        // making a new request and installing a new listener. The view is shown only once an ad
        // loads.
        adView.setAdListener(new AdLoadListener(context){

            @Override
            public void onAdFailedToLoad(int errorCode){
                super.onAdFailedToLoad(errorCode);

                if(AdUtils.isNetworkAvailable(context)){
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
     * Builds a fresh adapter over the given list each time, so reattaching from loadPlaylist shows
     * the videos already in playlist without fetching again; any failure, including the cast to
     * MainActivity, is only logged.
     */
    private void setupAdapter(VideoResultList listVideo) {
        try{
            adapter = new VideoListAdapter(listVideo,(MainActivity) getActivity());

            recyclerView.setAdapter(adapter);
        }
        catch(Exception error){
            error.printStackTrace();
        }
    }
    private void appendVideos(VideoResultList playlist, ArrayList<Video> videoslist) {
        try{
            // The bar is shown first; with a null list the method hides it and returns early.
            progressBar.setVisibility(View.VISIBLE);
            if(videoslist==null){
                progressBar.setVisibility(View.GONE);
                return;
            }

            // oldSize is read before the new items are added, so it is zero only for the first
            // non-empty batch.
            int oldSize = playlist.size();
            if(videoslist.size() != 0){
                playlist.addAll(videoslist);

                adapter.notifyDataSetChanged();
                recyclerView.getLayoutManager().requestLayout();
                // The first batch after a recreation goes back to the saved scroll position,
                // which the empty list's first layout has dropped.
                if(oldSize == 0 && scrollState != null){
                    recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                }
            }
            progressBar.setVisibility(View.GONE);
            onVideosLoaded();
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }
    public void setYoutube(YouTube youtube){
        this.youtube = youtube;
    }
    /**
     * Empty hook run after each non-null batch, empty or not, has been handled; subclasses can
     * override it.
     */
    public void onVideosLoaded(){}
    public void setCacheOnly(boolean cacheOnly){
        this.cacheOnly = cacheOnly;
    }
    public boolean isCacheOnly() {
        return  cacheOnly;
    }

    // Loads the playlist and ad when online; otherwise shows a snackbar with a retry action.
    public void showNoConnection(){
        try{
            // The snackbar is rebuilt on every call with this fragment as the RETRY listener, so a
            // tap calls onClick and runs this check again.
            snackbar = Snackbar.make(snackbarLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", this);
            snackbar.setActionTextColor(Color.YELLOW);
            if(AdUtils.isNetworkAvailable(getActivity())){
                loadPlaylist();
                loadAd(getActivity());
            }
            else{
                snackbar.show();
            }
        }
        catch(Exception error){
            error.printStackTrace();
        }
    }
    /**
     * Reuses an existing playlist by only reattaching an adapter. Otherwise the cache-only flag
     * picks the route: the token walk ending in the last page, or a direct fetch from the
     * playlist's next-page token.
     */
    public void loadPlaylist(){
        try{
            if(playlist != null){
                setupAdapter(playlist);
            }
            else{
                if(isCacheOnly()){

                    progressBar.setVisibility(View.VISIBLE);
                    new PlaylistTokenTask(youtube).execute(new String[]{playlistId});
                }
                else{
                    playlist = new VideoResultList(playlistId);
                    setupAdapter(playlist);

                    // Passes the same isCacheOnly() value, which is always false on this branch.
                    new VideoFetchTask(getActivity(),youtube,isCacheOnly()){

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(Object  videos) {

                            onVideosFetched((List<Video>) videos);
                        }

                        protected void onVideosFetched(List<Video> list) {
                            // The list is copied into a new ArrayList because appendVideos takes
                            // that type.
                            appendVideos(playlist,new ArrayList<Video>(list));

                        }

                    }.execute(new String[]{playlist.query,playlist.getNextPageToken()});
                }
            }

        }
        catch(Exception error){
            error.printStackTrace();
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG,TAG+" onActivityCreated is called....");
        // showNoConnection runs before scrollState is read from the RCV entry, but the fetches it
        // starts deliver their results later on the UI thread, so appendVideos still sees the
        // restored value.
        showNoConnection();
        if(savedInstanceState!=null){
            scrollState = savedInstanceState.getParcelable("RCV");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG,TAG+" onConfigurationChanged is called....");

        // Only logs the orientation; the layout manager is not replaced here.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode
            Log.e(TAG,"Landscape mode....");
        } else {
            // Portrait mode
            Log.e(TAG,"Portrait mode....");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = 0;
        if(getArguments() != null) {
            playlistId = getArguments().getString("YOUTUBE_PLAYLIST_ID","");
            setCacheOnly(getArguments().getBoolean("flag"));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView= null;
        try{

            Log.e(TAG,"onCreateView is called....");
            rootView = inflater.inflate(R.layout.youtube_recycler_view_fragment, container, false);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.circular_progress_bar);
            adView = (AdView) rootView.findViewById(R.id.adView1);

            loadAd(getActivity());
            snackbarLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarCoordinatorLayout);

            this.recyclerView = (RecyclerView) rootView.findViewById(R.id.youtube_recycler_view);

            Resources res = this.getResources();
            // Tablets get a vertical staggered grid with the column count from resources; other
            // devices get a single-column linear list.
            if(res.getBoolean(R.bool.isTablet)){
                layoutManager = new StaggeredGridLayoutManager(res.getInteger(R.integer.columns), StaggeredGridLayoutManager.VERTICAL);
            }
            else{

                layoutManager = new LinearLayoutManager(getActivity());
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        }
        catch (Resources.NotFoundException e){
            // If inflation fails rootView stays null and is returned as is, and the view fields
            // keep whatever values they had.
            e.printStackTrace();
        }
        catch (Exception error){
            error.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,TAG+" onDestroy is called....");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG,TAG+" onDetach is called....");
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            Log.e(TAG,TAG+" onPause is called....");
            // A new bundle is made on each pause, keyed RCVID, which is separate from the RCV key
            // used for the system-saved state.
            savedState = new Bundle();
            scrollState = this.recyclerView.getLayoutManager().onSaveInstanceState();
            savedState.putParcelable("RCVID",scrollState);
        }
        catch(Exception error){
            error.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            Log.e(TAG,TAG+" onResume is called....");
            // savedState is null until the first onPause, so the first onResume restores nothing.
            if(savedState!=null){
                final Parcelable state = savedState.getParcelable("RCVID");
                this.recyclerView.getLayoutManager().onRestoreInstanceState(state);
            }

        }
        catch(Exception error){
            error.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, TAG + " onSaveInstanceState is called....");
        try {
            scrollState = this.recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("RCV", scrollState);
        }
        catch (Exception error){
            error.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG,TAG+" onStop is called....");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(TAG, TAG + " onViewStateRestored is called....");
        if (savedInstanceState != null) {
            // This restore runs while the list is still empty, which is why appendVideos applies
            // scrollState again once the first batch arrives.
            final Parcelable state = savedInstanceState.getParcelable("RCV");
            this.recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }


    @Override
    public void onClick(View v) {
        // The only listener registration shown is the snackbar's RETRY action.
        showNoConnection();
    }
}
