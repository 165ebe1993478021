/*
 * Shows saved videos in a RecyclerView, using one card type for every item. Each card gets the
 * stored title and the already formatted duration, and its thumbnail is decoded from the saved
 * JPEG bytes. Tapping the thumbnail asks MainActivity to play that video by id. Binding and
 * inflation errors are caught, which leaves the card as it was.
 */
package com.torlatro.cam.utalities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.cam.R;
import com.torlatro.cam.ativities.MainActivity;
import com.torlatro.cam.model.AdUtils;
import com.torlatro.cam.model.VideoData;

import java.text.DecimalFormat;
import java.util.List;

public class SavedVideoAdapter extends RecyclerView.Adapter {
    /**
     * The list is held by reference, so this adapter and its owner share it.
     */
    private final List<VideoData> videos;
    MainActivity activity;
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,###,###");


    public SavedVideoAdapter(List<VideoData> videos, MainActivity activity) {
        this.videos = videos;
        this.activity=activity;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
    public static class SavedVideoHolder extends RecyclerView.ViewHolder {
        public final Context context;
        public final TextView titleText;
        private final TextView durationText;
        public final Button editButton;
        public final ImageView thumbnail;

        public SavedVideoHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            durationText = (TextView) itemView.findViewById(R.id.video_dutation_text);
            titleText = (TextView) itemView.findViewById(R.id.video_title);
            editButton = (Button) itemView.findViewById(R.id.bt_edit_title_);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);

        }
    }
    /**
     * Returns null if inflating the card layout throws.
     */
    public SavedVideoHolder createCardHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_video_card, parent, false);
            return new SavedVideoHolder(itemView);

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return null;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindVideo((SavedVideoHolder) holder, i);
    }
    /**
     * The list index equals the adapter position, because there is only one view type and no extra
     * rows.
     */
    public void bindVideo(SavedVideoHolder holder, int i) {
        try {
            if (videos.size() == 0)
                return;

            // Final so the click listener can capture it; rebinding the holder replaces the
            // listener with one for the new item.
            final VideoData video = videos.get(i);

            holder.titleText.setText(video.getTitle());
            holder.durationText.setText(video.getDuration());
            // decodeBitmap turns the stored bytes back into a Bitmap; null bytes leave the image
            // empty.
            holder.thumbnail.setImageBitmap(AdUtils.decodeBitmap(video.getImage()));
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        activity.playSavedVideo(video.getVideoId());
                    } catch (Exception Ex) {
                        Ex.printStackTrace();
                    }
                }
            });
        } catch (Exception Ex) {
            Ex.getLocalizedMessage();
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

}
