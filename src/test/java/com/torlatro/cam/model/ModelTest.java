/*
 * Tests the model layer without the list screens: AdUtils' static helpers for durations, images,
 * files and the network, VideoDao's store of saved videos with its reset on upgrade, and
 * VideoData's parcel form. Each test builds its own activity as a context.
 */
package com.torlatro.cam.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The rules under the jobs: durations, images, files, the network, the saved videos' store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelTest {
    /**
     * Builds a complete video whose title and fixed duration of '4:13' let the round-trip
     * assertions check every field.
     */
    private static VideoData video(String id, byte[] image) {
        VideoData video = new VideoData();
        video.setVideoId(id);
        video.setTitle("Title " + id);
        video.setDuration("4:13");
        video.setImage(image);
        return video;
    }

    @Test
    public void formatDurationReadsEachForm() {
        // ISO 8601 durations: minutes and seconds become m:ss with the seconds padded to two
        // digits; once hours are present the minutes are padded too, and a missing part counts as
        // zero, so PT1H5S gives 1:00:05.
        String[][] forms = {{"PT4M13S", "4:13"}, {"PT4M5S", "4:05"}, {"PT9S", "0:09"}, {"PT4M", "4:00"},
                {"PT12M0S", "12:00"}, {"PT1H2M3S", "1:02:03"}, {"PT2H", "2:00:00"}, {"PT1H5S", "1:00:05"},
                {"PT1H30M", "1:30:00"}};
        for (String[] form : forms) {
            assertEquals(form[0], form[1], AdUtils.formatDuration(form[0]));
        }
    }

    @Test
    public void jpegBytesDecodeBackToTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        byte[] jpeg = AdUtils.toJpegBytes(bitmap);
        // 0xFF followed by 0xD8 is the JPEG start marker.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        Bitmap decoded = AdUtils.decodeBitmap(jpeg);
        assertEquals(8, decoded.getWidth());
        assertEquals(6, decoded.getHeight());
        // JPEG is lossy, so the centre pixel is only checked to be close to full red.
        assertTrue(Color.red(decoded.getPixel(4, 3)) > 240);
        assertNull(AdUtils.toJpegBytes(null));
        assertNull(AdUtils.decodeBitmap(null));
        // Bytes that do not decode give null rather than an exception.
        assertNull(AdUtils.decodeBitmap(new byte[]{1, 2, 3}));
    }

    @Test
    public void deleteRecursiveAndClearCacheRemoveWholeTrees() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).get();
        File top = new File(context.getCacheDir(), "a");
        assertTrue(new File(top, "b/c").mkdirs());
        assertTrue(new File(top, "b/c/file").createNewFile());
        // A non-empty tree is removed down to the top folder; true means the top is gone, and a
        // second call on the missing path returns false.
        assertTrue(AdUtils.deleteRecursive(top));
        assertFalse(top.exists());
        assertFalse(AdUtils.deleteRecursive(top));

        File cache = context.getCacheDir();
        assertTrue(new File(cache, "picture").createNewFile());
        // clearCache removes the cache directory itself, not only the files inside it.
        AdUtils.clearCache(context);
        assertFalse(cache.exists());
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        assertTrue(AdUtils.isNetworkAvailable(context));
        // Once no active network is reported the check gives false; the first assertion shows the
        // default state counts as connected.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AdUtils.isNetworkAvailable(context));
    }

    @Test
    public void videoDaoKeepsEachVideoOnce() {
        VideoDao dao = new VideoDao(Robolectric.buildActivity(Activity.class).get());
        assertTrue(dao.getAllVideos().isEmpty());
        assertTrue(dao.insertVideo(video("a", new byte[]{1, 2, 3})));
        assertTrue(dao.insertVideo(video("b", new byte[]{4})));
        // A second insert of id 'a' is refused even with a different image, and a video with no
        // image is refused as well.
        assertFalse(dao.insertVideo(video("a", new byte[]{9})));
        assertFalse(dao.insertVideo(video("c", null)));
        assertTrue(dao.hasVideo("a"));
        assertFalse(dao.hasVideo("c"));

        List<VideoData> videos = dao.getAllVideos();
        assertEquals(2, videos.size());
        // The test does not rely on the order getAllVideos returns, so it picks 'a' by its id.
        VideoData a = videos.get(0).getVideoId().equals("a") ? videos.get(0) : videos.get(1);
        assertEquals("Title a", a.getTitle());
        assertEquals("4:13", a.getDuration());
        assertArrayEquals(new byte[]{1, 2, 3}, a.getImage());

        assertTrue(dao.deleteVideo("a"));
        // Deleting an id that is no longer stored returns false.
        assertFalse(dao.deleteVideo("a"));
        assertFalse(dao.hasVideo("a"));
        assertEquals(1, dao.getAllVideos().size());

        // A new version of the database starts the table afresh.
        VideoDbHelper helper = new VideoDbHelper(Robolectric.buildActivity(Activity.class).get());
        // The upgrade from version 1 to 2 is called by hand on a second helper, and the DAO built
        // earlier then finds the table empty.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertTrue(dao.getAllVideos().isEmpty());
        // After the reset the table accepts inserts again, the earlier id 'a' included.
        assertTrue(dao.insertVideo(video("a", new byte[]{1})));
    }

    @Test
    public void videoDataSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        video("id", new byte[]{5, 6}).writeToParcel(parcel, 0);
        // Reading has to start from the beginning of what was written.
        parcel.setDataPosition(0);
        VideoData copy = VideoData.CREATOR.createFromParcel(parcel);
        assertEquals("id", copy.getVideoId());
        assertEquals("Title id", copy.getTitle());
        assertEquals("4:13", copy.getDuration());
        // The image array comes back with equal contents, so byte arrays survive the parcel.
        assertArrayEquals(new byte[]{5, 6}, copy.getImage());
    }
}
