/*
 * Runs the start screen in one test whose order matters: the list must have a child before its
 * thumbnail can be read, and the larger thumbnail must arrive before the screen is drawn. The
 * cache check comes last because destroying the activity ends the test's use of it.
 */
package com.torlatro.cam.ativities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torlatro.cam.AppTest;
import com.torlatro.cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start as a user sees it: MainActivity opens on the New videos list from the data server. It
 * prints the cards, writes the screen to target/screen.png, and clears the cache when closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {
    @Test
    public void startsOnTheNewVideosList() throws Exception {
        // The controller is kept so that the same activity can later be paused, stopped and
        // destroyed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.youtube_recycler_view);
        idleUntil("the list", () -> list.getChildCount() > 0);
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.video_thumbnail);
        // The card first shows a drawable 160 pixels wide; the wait below passes once one 480
        // pixels wide replaces it.
        assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        idleUntil("the thumbnail", () -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 480);
        List<String> cards = cards(list);
        System.out.println("New videos: " + cards);
        // The number of cards, ads included, must equal the length of the new_videos string array.
        assertEquals(activity.getResources().getStringArray(R.array.new_videos).length, cards.size());

        // Picasso fades each thumbnail in over the placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG shows the whole window,
        // action bar included.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        File cached = new File(activity.getCacheDir(), "thumbnail");
        // The file exists only so the test can see destroy remove it; createNewFile returning true
        // means it was not there before.
        assertTrue(cached.createNewFile());
        // Destroy reaches onDestroy, whose clearCache call removes the whole cache directory, this
        // file with it.
        controller.pause().stop().destroy();
        assertFalse(cached.exists());
    }
}
