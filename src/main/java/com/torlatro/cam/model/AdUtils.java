/*
 * Static helpers turn thumbnails into JPEG bytes and back, format ISO 8601 video durations for
 * display, report connectivity and empty the app cache depth first. An instance wraps one
 * interstitial ad. loadAd builds and requests it, and its listener requests a new one whenever the
 * shown ad closes. showAd shows the ad if it is ready and otherwise starts another load.
 */
package com.torlatro.cam.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torlatro.cam.R;
import com.torlatro.cam.admob.AdLoadListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AdUtils {
    /**
     * Assigned only in loadAd, so showAd needs loadAd to have run first.
     */
    InterstitialAd interstitialAd;
    private  Context context;
    private static final String LOG_TAG = "a";
    public AdUtils(Context context){
        this.context=context;
    }

    /**
     * Null input gives null, and undecodable bytes give BitmapFactory's null result.
     */
    public static synchronized Bitmap decodeBitmap(byte[] rawData) {
        if (rawData != null){
            return BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
        }
        return null;
    }
    // Turns a duration such as PT4M13S into 4:13
    public static String formatDuration(String duration) {
        boolean showS = duration.indexOf('S') > 0;
        boolean showM = duration.indexOf('M') > 0;
        boolean showH = duration.indexOf('H') > 0;
        // Skips the "PT" prefix and, when seconds are present, the trailing S, so "PT2M5S" leaves
        // "2M5".
        String last = (showS ? duration.substring(2, duration.length() - 1) : duration.substring(2));
        String time_hour = "0";
        String time_min = "00";
        // Hours lead as "1:" and are taken off first: "PT1H2M3S" gives "1:02:03".
        String hours = "";
        if (showH) {
            hours = last.substring(0, last.indexOf('H')) + ":";
            last = last.substring(last.indexOf('H') + 1);
        }

        // With both units the text splits at M: "2M5" gives 2 and 5, padded below to "2:05".
        // "PT5M" alone gives "5:00" and "PT45S" alone gives "0:45".
        if (showM && showS) {
            time_hour = last.split("M")[0];
            time_min = last.split("M")[1];
        } else if (showM) {
            time_hour = last.substring(0, last.indexOf('M'));
        } else if (showS) {
            time_min = last;
        }
        if (time_min.length() == 1)
            time_min = "0" + time_min;
        // The first part is padded only after an hour part; "PT1H" takes no branch above and
        // yields "1:00:00".
        if (showH && time_hour.length() == 1)
            time_hour = "0" + time_hour;
        return hours + time_hour + ":" + time_min;
    }

    /**
     * Deletes children depth first and returns false at the first child that fails; otherwise it
     * deletes the entry itself and returns that result.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String aChildren : fileOrDirectory.list()) {
                boolean success = deleteRecursive(new File(fileOrDirectory, aChildren));
                if (!success) {
                    return false;
                }
            }
        return fileOrDirectory.delete();
    }
    /**
     * Produces quality-100 JPEG bytes in memory, the form VideoData stores and decodeBitmap reads
     * back; null input gives null.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        }

        return null;

    }
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Log.d(LOG_TAG, "Internet Connection is available.....");
            return true;
        } else {
            Log.d(LOG_TAG, "No Internet Connection is available, please ensure that Wifi or Mobile Data is turned on.....");
            return false;
        }
    }
    /**
     * The cache directory itself is removed too; the delete result and any exception are ignored.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) { }
    }
    /**
     * When no ad is ready it starts a new load instead, so a later call can show it.
     */
    public void showAd(){
        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }else {
            loadAd(context);
        }
    }
    public void loadAd(Context context){
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        // Requesting again on close keeps a fresh ad pending after each one is dismissed.
        interstitialAd.setAdListener(new AdLoadListener(context){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //load again
                loadAd(context);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

}
