package com.torlatro.cam.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.torlatro.cam.AppTest;
import com.torlatro.cam.R;
import com.torlatro.cam.ativities.MainActivity;
import com.torlatro.cam.utalities.VideoCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 1 to 4: the category lists, the playlist from its start and from its end, and offline. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends AppTest {
    private final Map<String, List<String>> catalogue;
    private final List<String> playlist;

    public ListScreensTest() throws Exception {
        catalogue = catalogue();
        playlist = catalogue.get("PLfRk9XIrghoy32NFR");
    }

    /** The titles of those videos that are not deleted. */
    private List<String> titles(List<String> ids) {
        List<String> titles = new ArrayList<>();
        for (String id : ids) {
            if (catalogue.containsKey(id)) {
                titles.add(catalogue.get(id).get(0));
            }
        }
        return titles;
    }

    /** The distinct titles that the list's cards show, in order, without the ads and durations. */
    private static List<String> shown(MainActivity activity) {
        Set<String> shown = new LinkedHashSet<>();
        for (String card : cards(list(activity))) {
            if (!card.equals("Ad")) {
                shown.add(card.substring(0, card.lastIndexOf(' ')));
            }
        }
        return new ArrayList<>(shown);
    }

    /** Scrolls to the last card until the list holds more than it did. */
    private static void loadMore(MainActivity activity, int before) {
        idleUntil("the next page", () -> {
            list(activity).scrollToPosition(count(activity) - 1);
            return shown(activity).size() > before;
        });
    }

    @Test
    public void menuCategoriesListTheirVideos() {
        MainActivity activity = start();
        int[] items = {R.id.menu_old_videos, R.id.menu_movies, R.id.menu_new_videos};
        int[] arrays = {R.array.old_videos, R.array.movies, R.array.new_videos};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            idleUntil("a category", () -> count(activity) > 0);
            assertEquals((i + 1) % 3, VideoCategory.category);
            List<String> expected = titles(List.of(activity.getResources().getStringArray(arrays[i])));
            List<String> shown = shown(activity);
            Collections.sort(expected);
            Collections.sort(shown);
            assertEquals(expected, shown);
        }
        View card = list(activity).getChildAt(0);
        assertTrue(((TextView) card.findViewById(R.id.video_dutation_text)).getText().toString().matches("\\d+:\\d\\d"));
    }

    private static boolean showing(MainActivity activity, Class<?> screen) {
        return screen.isInstance(activity.getSupportFragmentManager().findFragmentById(android.R.id.content))
                && count(activity) > 0;
    }

    private static List<String> sorted(List<String> titles) {
        List<String> sorted = new ArrayList<>(titles);
        Collections.sort(sorted);
        return sorted;
    }

    @Test
    public void playlistShowsItsFirstPageThenLoadsTheNext() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_playlist);
        idleUntil("the first page", () -> showing(activity, PlaylistFragment2.class));
        assertEquals(sorted(titles(playlist.subList(0, 20))), sorted(shown(activity)));
        list(activity).scrollToPosition(5);
        idleUntil("the ad card", () -> list(activity).findViewHolderForAdapterPosition(5) != null);
        View ad = list(activity).findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.banner_medium_adView).getVisibility());

        loadMore(activity, 20);
        assertEquals("Loading More Videos", ShadowToast.getTextOfLatestToast());
        assertEquals(sorted(titles(playlist)), sorted(shown(activity)));
    }

    @Test
    public void playlistFromTheEndShowsTheLastPageReversedThenThePreviousOne() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_playlist_end);
        idleUntil("the last page", () -> showing(activity, PlaylistFragment2.class));
        List<String> reversed = titles(playlist);
        Collections.reverse(reversed);
        assertEquals(reversed.subList(0, 6), shown(activity));

        loadMore(activity, 6);
        assertEquals(reversed, shown(activity));
    }

    @Test
    public void cacheOnlyPlaylistFragmentShowsTheLastPage() {
        MainActivity activity = start();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PlaylistFragment.newInstance(null, "PLfRk9XIrghoy32NFR", true)).commit();
        idleUntil("the last page", () -> showing(activity, PlaylistFragment.class));
        List<String> reversed = titles(playlist);
        Collections.reverse(reversed);
        assertEquals(reversed.subList(0, 6), shown(activity));
    }

    private static PlaylistFragment2 playlist2(String playlistId, boolean fromEnd) {
        Bundle args = new Bundle();
        args.putString("YOUTUBE_PLAYLIST_ID", playlistId);
        args.putBoolean("flag", fromEnd);
        PlaylistFragment2 fragment = new PlaylistFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the list screen and waits until its progress bar has gone again. */
    private static void showUntilLoaded(MainActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        idleUntil("the load to end", () -> fragment.isResumed()
                && fragment.getView().findViewById(R.id.circular_progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void aPlaylistOfOnePageFromTheEndShowsThatPage() {
        MainActivity activity = start();
        List<String> reversed = titles(catalogue.get("PLq7Tn2ShortPage"));
        Collections.reverse(reversed);
        showUntilLoaded(activity, playlist2("PLq7Tn2ShortPage", true));
        assertEquals(reversed, shown(activity));
        showUntilLoaded(activity, PlaylistFragment.newInstance(null, "PLq7Tn2ShortPage", true));
        assertEquals(reversed, shown(activity));
    }

    @Test
    public void playlistsWithNoVideosEndTheirLoad() {
        MainActivity activity = start();
        idleUntil("the list", () -> count(activity) > 0);
        AtomicInteger fetches = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            fetches.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // Only deleted videos: one empty page, with no page after it, fetched once.
        showUntilLoaded(activity, playlist2("PLw4Xc9OnlyDeleted", false));
        long end = System.currentTimeMillis() + 500;
        idleUntil("a while", () -> System.currentTimeMillis() > end);
        assertEquals(1, fetches.get());
        assertEquals(0, count(activity));
        // A playlist that the service doesn't know: each fetch fails.
        showUntilLoaded(activity, playlist2("PLunknown", false));
        showUntilLoaded(activity, playlist2("PLunknown", true));
        showUntilLoaded(activity, PlaylistFragment.newInstance(null, "PLunknown", true));
        assertEquals(0, count(activity));
    }

    @Test
    public void offlineShowsRetryWhichLoadsTheListOnceOnline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = start();
        idleUntil("the snackbar", () -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("No internet connection!",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(0, count(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idleUntil("the list", () -> count(activity) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView1).getVisibility());
    }

    @Test
    public void shareIconAndTextSendTheWatchLink() {
        MainActivity activity = start();
        idleUntil("the list", () -> list(activity).getChildCount() > 0);
        View card = list(activity).getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.video_title)).getText().toString();
        for (int view : new int[]{R.id.video_share, R.id.video_share_text}) {
            card.findViewById(view).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("Watch \"" + title + "\" on YouTube", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).matches("https://www\\.youtube\\.com/watch\\?v=[\\w-]{11}"));
        }
    }

    @Test
    public void scrollPositionSurvivesPauseAndRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the list", () -> list(controller.get()).getChildCount() > 0);
        assertTrue(list(controller.get()).getLayoutManager() instanceof LinearLayoutManager);
        list(controller.get()).scrollToPosition(3);
        idleUntil("the scroll", () -> firstShown(controller.get()) > 0);
        int position = firstShown(controller.get());

        controller.pause().resume();
        idleUntil("the resume", () -> true);
        assertEquals(position, firstShown(controller.get()));

        controller.recreate();
        idleUntil("the list again", () -> list(controller.get()).getChildCount() > 0);
        assertEquals(position, firstShown(controller.get()));
    }

    private static int firstShown(MainActivity activity) {
        return ((LinearLayoutManager) list(activity).getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetAStaggeredGrid() {
        MainActivity activity = start();
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) list(activity).getLayoutManager();
        assertEquals(activity.getResources().getInteger(R.integer.columns), grid.getSpanCount());
    }
}
