/*
 * Holds one list row's views, each looked up once by id when the holder is built. Binding code can
 * then set the title, description, thumbnail, share controls, duration and counts without
 * searching the layout again.
 */
package com.torlatro.cam.utalities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.cam.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    protected final TextView title;
    protected final TextView description;
    protected final ImageView thumbnail;
    protected final ImageView shareButton;
    protected final TextView shareText;
    protected final TextView duration;
    protected final TextView viewCount;
    protected final TextView likeCount;
    public final TextView dislikeCount;
    protected final Context context;
    /**
     * Stays null until setVideoId is called.
     */
    protected String videoId;

    public VideoViewHolder(View itemView) {
        super(itemView);
        // The context comes from the row view, so it is the one the view was created with.
        context = itemView.getContext();
        // findViewById returns null for an id missing from the row layout, which leaves that field
        // null.
        title = (TextView) itemView.findViewById(R.id.video_title);
        description = (TextView) itemView.findViewById(R.id.video_description);
        thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
        shareButton = (ImageView) itemView.findViewById(R.id.video_share);
        shareText = (TextView) itemView.findViewById(R.id.video_share_text);
        duration = (TextView) itemView.findViewById(R.id.video_dutation_text);
        viewCount = (TextView) itemView.findViewById(R.id.video_view_count);
        likeCount = (TextView) itemView.findViewById(R.id.video_like_count);
        dislikeCount = (TextView) itemView.findViewById(R.id.video_dislike_count);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }


}
