/*
 * Lists the videos saved in the local VideoDao store, using the same list layout as the playlist
 * screen. onCreateView sets up the RecyclerView and status view, and onActivityCreated, which runs
 * after it, reads every saved video once and either binds a SavedVideoAdapter or shows the status
 * view when none are saved.
 */
package com.torlatro.cam.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlatro.cam.R;
import com.torlatro.cam.ativities.MainActivity;
import com.torlatro.cam.model.VideoDao;
import com.torlatro.cam.model.VideoData;
import com.torlatro.cam.utalities.SavedVideoAdapter;

import java.util.List;

public class VideoListFragment extends Fragment {
    private static final String TAG = "c";

    /**
     * Set only when the attaching context implements VideoListListener and cleared on detach; the
     * interface declares no methods.
     */
    VideoListListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SavedVideoAdapter adapter;
    private TextView statusView;
    /**
     * Read from "param1" and "param2" in onCreate; newInstance sets no arguments, so both stay
     * null when it is used.
     */
    private String firstArgument;
    private String secondArgument;

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, TAG + " onActivityCreated is called....");
        // The store is read once per onActivityCreated, so videos saved or deleted later show only
        // after it runs again. The host must be a MainActivity for the adapter cast.
        VideoDao savedVideoStore = new VideoDao(getActivity());
        List<VideoData> savedVideoList = savedVideoStore.getAllVideos();
        if (savedVideoList.size() > 0) {
            adapter = new SavedVideoAdapter(savedVideoList, (MainActivity) getActivity());
            recyclerView.setAdapter(adapter);
            statusView.setVisibility(View.GONE);
            Log.d(TAG, "Layout is Displayed....");
        } else {
            statusView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, TAG + " onAttach is called....");
        if (context instanceof VideoListListener) {
            listener = (VideoListListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, TAG + " onCreate is called....");
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, TAG + " onCreateView is called....");
        View view = inflater.inflate(R.layout.youtube_recycler_view_fragment, container, false);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        recyclerView = (RecyclerView) view.findViewById(R.id.youtube_recycler_view);
        Resources resources = this.getResources();
        // Tablets get a staggered grid with the R.integer.columns column count, other devices a
        // single column.
        if (resources.getBoolean(R.bool.isTablet)) {
            layoutManager = new StaggeredGridLayoutManager(resources.getInteger(R.integer.columns), StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, TAG + " onDetach is called....");
        listener = null;
    }


    public interface VideoListListener {
    }

}
