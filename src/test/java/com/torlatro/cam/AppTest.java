/*
 * Base class for the app's Robolectric tests. startServer must run before any activity is built,
 * because MainActivity reads the root URL property in onCreate. resetPicasso runs before each
 * test. The static helpers start the activity, find its list and count its items, pump the main
 * looper until a condition holds, read expected titles from the server's catalogue, and bind every
 * list position to read the card texts.
 */
package com.torlatro.cam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlatro.cam.ativities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import youtubeapi.YouTubeDataServer;

/**
 * Shared start for the app's tests: the YouTube Data API stand-in on this machine, the client
 * pointed at it, and a fresh Picasso for each test.
 */
public abstract class AppTest {
    /**
     * The field is static and kept across test classes in the same JVM, so the server is started
     * at most once.
     */
    private static YouTubeDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check lets the @BeforeClass of every subclass run without starting a second
        // server; port 0 is passed when it is built.
        if (server == null) {
            server = new YouTubeDataServer(0);
        }
        // The property is set on every run because MainActivity reads it in onCreate when it
        // builds its client.
        System.setProperty(MainActivity.ROOT_URL_SETTING, server.rootUrl());
    }

    @Before
    public void resetPicasso() throws Exception {
        // Picasso keeps one instance in a private static field; setting that field to null makes
        // the next use build a new instance, so no loaded images carry over from an earlier test.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Reads the data server's catalogue: each video's title by id (a list of one), and each playlist's ids. */
    public static Map<String, List<String>> catalogue() throws Exception {
        Map<String, List<String>> catalogue = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                YouTubeDataServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Rows are tab-separated, with the kind in column 0 and the id in column 1; a
                // video row maps to its title in column 6, and any other row to the
                // comma-separated ids in column 2. Lines starting with '#' are skipped.
                String[] cells = line.split("\t");
                if (!cells[0].startsWith("#")) {
                    catalogue.put(cells[1], cells[0].equals("video") ? List.of(cells[6]) : Arrays.asList(cells[2].split(",")));
                }
            }
        }
        return catalogue;
    }

    public static MainActivity start() {
        // setup drives the activity through create, start and resume, so the first list fragment
        // has been committed by the time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.youtube_recycler_view);
    }

    public static int count(Activity activity) {
        RecyclerView list = list(activity);
        // Returns 0 while the list view or its adapter is missing, so a wait can poll this before
        // the fragment has loaded.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void idleUntil(String what, BooleanSupplier done) {
        // The 20-second deadline uses wall-clock time because the work being waited on runs on
        // real background threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass moves the main looper 20 ms ahead and runs what is due, tests the
            // condition, then sleeps 10 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Binds each position of the list into a fresh holder, and returns each card's title (or "Ad"). */
    public static List<String> cards(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position rather than read from the
            // visible children, so positions that are off screen are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View title = holder.itemView.findViewById(R.id.video_title);
            // A card with no title view counts as an ad; any other card gives its title and
            // duration joined by a space.
            cards.add(title == null ? "Ad" : ((TextView) title).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.video_dutation_text)).getText());
        }
        return cards;
    }
}
