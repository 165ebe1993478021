// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request made by its Builder. The
// stand-in's ads load only while a network is connected, as the real ones need it.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdRequest {
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Tells the listener, if any, how a load went: loaded when online, a network error when not. */
    static void deliver(Context context, AdListener listener) {
        if (listener == null) {
            return;
        }
        if (isOnline(context)) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        }
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
