// Stand-in for the Google Mobile Ads SDK's banner AdView: a plain "Ad" placeholder whose loads
// succeed while a network is connected. loadAd posts the outcome to the main thread, so the
// listener that the caller sets right after loadAd is the one told.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xff, 0xe0, 0x82));
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdRequest.deliver(getContext(), adListener);
            }
        });
    }
}
