package com.torlatro.cam.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * The app's base ad listener, bound to the context whose ad it follows; each screen overrides
 * the events it needs.
 */
public class AdLoadListener extends AdListener {
    protected final Context context;

    public AdLoadListener(Context context) {
        this.context = context;
    }
}
