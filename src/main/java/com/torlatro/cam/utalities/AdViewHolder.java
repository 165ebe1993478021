/*
 * Holds the banner AdView and its card from an ad card layout, plus the view's context, so that
 * VideoListAdapter can load an ad into the banner when it binds an ad position.
 */
package com.torlatro.cam.utalities;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torlatro.cam.R;
import com.google.android.gms.ads.AdView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    protected final Context context;
    protected final AdView adView;
    protected final CardView cardView;
    protected AdViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        adView = (AdView) itemView.findViewById(R.id.banner_medium_adView);
        cardView = (CardView) itemView.findViewById(R.id.ads_parent_view);
    }
}
