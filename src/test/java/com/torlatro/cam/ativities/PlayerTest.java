/*
 * Drives MainActivity through the player. A tapped thumbnail opens VideoPlayerFragment and uses up
 * the loaded interstitial. The heart saves the video to VideoDao and, after a confirm dialog,
 * deletes it, while the saved list shows stored videos and opens one by id. The helpers read
 * private ad state by reflection and the player's child fragment text, and they idle the main
 * looper after each tap so clicks, dialogs and toasts have taken effect before anything is
 * asserted.
 */
package com.torlatro.cam.ativities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.torlatro.cam.AppTest;
import com.torlatro.cam.R;
import com.torlatro.cam.model.AdUtils;
import com.torlatro.cam.model.VideoDao;
import com.torlatro.cam.model.VideoData;
import com.torlatro.cam.playlist.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Jobs 5 to 8: play a video, save and unsave it, the saved list, and play a saved video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest extends AppTest {
    private static InterstitialAd interstitial(MainActivity activity) throws Exception {
        // Reads AdUtils' private interstitialAd field; the instance changes after each show, so
        // callers fetch it again rather than keep an old one.
        Field field = AdUtils.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity.adUtils);
    }

    private static VideoPlayerFragment player(MainActivity activity) {
        // Casts whatever sits in the content root, so calling this while a list is showing throws
        // ClassCastException.
        return (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String screen(MainActivity activity) {
        // The first child fragment's view is a TextView, whose text the tests expect to be
        // 'Playing ' followed by the video id.
        return ((TextView) player(activity).getChildFragmentManager().getFragments().get(0).getView()).getText().toString();
    }

    /** Whether the heart in the action bar shows saved. */
    private static boolean heart(MainActivity activity) {
        MenuItem item = ((ActionMenuItemView) activity.findViewById(R.id.save_menu_option)).getItemData();
        // Drawable constant states match when both come from the same resource, so any other icon,
        // such as the unsaved one, gives false.
        return item.getIcon().getConstantState()
                .equals(activity.getResources().getDrawable(R.drawable.ic_favorite_white_24dp).getConstantState());
    }

    private static void tapHeart(MainActivity activity) {
        activity.findViewById(R.id.save_menu_option).performClick();
        // Idling runs the work the click posted, so the toast, the dialog or the new icon exists
        // by the time the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every delete is guarded by this exact text, spelling included; the caller decides which
        // button is pressed.
        assertEquals("Are you sure, you want to delete a seved video? ",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean interstitialLoaded(MainActivity activity) {
        try {
            // The checked reflection exceptions are wrapped so this can run inside idleUntil's
            // BooleanSupplier, which cannot throw them.
            return interstitial(activity).isLoaded();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void tapThumbnail(MainActivity activity, View card) {
        card.findViewById(R.id.video_thumbnail).performClick();
        // The wait needs three things: the player in the content root, its player field set, and
        // the save item in the action bar, which heart and tapHeart look up.
        idleUntil("the player", () -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof VideoPlayerFragment && player(activity).player != null
                && activity.findViewById(R.id.save_menu_option) != null);
    }

    @Test
    public void thumbnailOpensThePlayerAfterTheInterstitial() throws Exception {
        MainActivity activity = start();
        // Waiting for a loaded interstitial as well ensures that playVideo has an ad to show.
        idleUntil("the list", () -> count(activity) > 0 && interstitialLoaded(activity));
        InterstitialAd first = interstitial(activity);
        View card = list(activity).getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.video_title)).getText().toString();
        tapThumbnail(activity, card);
        String id = player(activity).getVideoId();
        // The card's title must be the catalogue's title for the id the player received.
        assertEquals(title, catalogue().get(id).get(0));
        assertEquals("Playing " + id, screen(activity));
        // The ad that was loaded is spent, and AdUtils now holds a different instance, which the
        // last wait sees load on its own.
        assertFalse(first.isLoaded());
        assertNotSame(first, interstitial(activity));
        idleUntil("the next interstitial", () -> interstitialLoaded(activity));
    }

    @Test
    public void heartSavesThenAsksBeforeDeleting() throws Exception {
        MainActivity activity = start();
        idleUntil("the list", () -> count(activity) > 0);
        tapThumbnail(activity, list(activity).getChildAt(0));
        String id = player(activity).getVideoId();
        // A second DAO on the same context sees what the player's save wrote.
        VideoDao dao = new VideoDao(activity);
        assertFalse(heart(activity));

        tapHeart(activity);
        assertEquals("Video is Saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(heart(activity));
        List<VideoData> saved = dao.getAllVideos();
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).getVideoId());
        assertEquals(catalogue().get(id).get(0), saved.get(0).getTitle());
        // The duration is stored as minutes and two-digit seconds, the form formatDuration gives
        // for videos under an hour.
        assertTrue(saved.get(0).getDuration().matches("\\d+:\\d\\d"));
        // The image's first two bytes, 0xFF and 0xD8, form the JPEG start marker, so the stored
        // thumbnail is JPEG data.
        assertEquals(0xFFD8, ((saved.get(0).getImage()[0] & 0xFF) << 8) | (saved.get(0).getImage()[1] & 0xFF));

        tapHeart(activity);
        // The negative answer keeps the video; only the positive one deletes it.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dao.hasVideo(id));
        tapHeart(activity);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dao.hasVideo(id));
        assertFalse(heart(activity));
        assertEquals("Video is deleted from saved video.", ShadowToast.getTextOfLatestToast());

        // Saved meanwhile by another screen: the heart still shows unsaved, and the save is refused.
        assertTrue(dao.insertVideo(saved.get(0)));
        // Because the heart still shows unsaved, the tap tries to save rather than delete, and the
        // duplicate insert is refused.
        tapHeart(activity);
        assertEquals("Error: Video is already Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedVideosListThemAndPlayOne() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_saved_videos);
        idleUntil("the saved list", () -> activity.findViewById(R.id.tvStatus) != null);
        // With an empty store the tvStatus view is shown in place of cards.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvStatus).getVisibility());

        VideoData video = new VideoData();
        video.setVideoId("GJMuHbEL31I");
        video.setTitle("Harbor City Journey");
        video.setDuration("19:07");
        video.setImage(AdUtils.toJpegBytes(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)));
        // The row is inserted straight into the store while the saved list is showing; switching
        // to another list and back rebuilds the list with the new row.
        assertTrue(new VideoDao(activity).insertVideo(video));
        shadowOf(activity).clickMenuItem(R.id.menu_new_videos);
        shadowOf(activity).clickMenuItem(R.id.menu_saved_videos);
        // Both the adapter count and the laid-out children must reach 1 before the card's views
        // can be read.
        idleUntil("the saved card", () -> count(activity) == 1 && list(activity).getChildCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.tvStatus).getVisibility());
        View card = list(activity).getChildAt(0);
        assertEquals("Harbor City Journey", ((TextView) card.findViewById(R.id.video_title)).getText().toString());
        assertEquals("19:07", ((TextView) card.findViewById(R.id.video_dutation_text)).getText().toString());
        // The width of 16 pixels matches the bitmap stored above, so the thumbnail is decoded from
        // the stored bytes.
        assertEquals(16, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.video_thumbnail)).getDrawable()).getBitmap().getWidth());

        tapThumbnail(activity, card);
        assertEquals("Playing GJMuHbEL31I", screen(activity));
        // Opened from the saved list, the player shows the heart as saved because the id is in the
        // store.
        assertTrue(heart(activity));
        tapHeart(activity);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new VideoDao(activity).hasVideo("GJMuHbEL31I"));
        assertFalse(heart(activity));
        // Opened by id alone, the player has nothing to save: the heart stays unsaved.
        tapHeart(activity);
        assertFalse(new VideoDao(activity).hasVideo("GJMuHbEL31I"));
        assertFalse(heart(activity));
    }
}
