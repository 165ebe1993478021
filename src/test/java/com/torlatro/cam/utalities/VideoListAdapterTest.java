package com.torlatro.cam.utalities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.api.services.youtube.model.Video;
import com.torlatro.cam.model.VideoResultList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The list's slots: an ad at every fifth position after the first, its video moved one on. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {
    private static VideoResultList videos(int count) {
        VideoResultList videos = new VideoResultList("query");
        for (int i = 0; i < count; i++) {
            videos.add(new Video().setId("v" + i));
        }
        return videos;
    }

    private static List<String> ids(VideoResultList videos) {
        List<String> ids = new ArrayList<>();
        for (Video video : videos) {
            ids.add(video.getId());
        }
        return ids;
    }

    private static void bindAd(VideoListAdapter adapter, int position) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)), position);
    }

    @Test
    public void everyFifthPositionAfterTheFirstIsAnAd() {
        VideoListAdapter adapter = new VideoListAdapter(videos(0), null);
        for (int position = 0; position < 21; position++) {
            assertEquals(position > 0 && position % 5 == 0 ? 101 : 100, adapter.getItemViewType(position));
        }
    }

    @Test
    public void anAdSlotShowsItsVideoAgainRightAfterIt() {
        VideoResultList videos = videos(11);
        VideoListAdapter adapter = new VideoListAdapter(videos, null);
        bindAd(adapter, 5);
        bindAd(adapter, 5);
        bindAd(adapter, 10);
        assertEquals(List.of("v0", "v1", "v2", "v3", "v4", "v5", "v5", "v6", "v7", "v8", "v9", "v9", "v10"), ids(videos));
        assertEquals(13, adapter.getItemCount());

        VideoResultList last = videos(6);
        VideoListAdapter lastAdapter = new VideoListAdapter(last, null);
        bindAd(lastAdapter, 5);
        bindAd(lastAdapter, 5);
        assertEquals(List.of("v0", "v1", "v2", "v3", "v4", "v5", "v5"), ids(last));
    }
}
