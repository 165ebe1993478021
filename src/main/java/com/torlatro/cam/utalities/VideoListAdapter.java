/*
 * Shows a YouTube result list in a RecyclerView, mixing video cards with banner ad cards by
 * position. getItemViewType picks the card type, createCardHolder inflates it and bindCard fills
 * it. Video cards load the thumbnail with Picasso, wire play and share actions, and show the
 * formatted duration and counts. Each ad position also uses up a list slot, so binding it inserts
 * a copy of that slot's video right after it, which shifts later videos down. When the last video
 * card is bound and a next-page token exists, the optional LoadMoreListener is asked for more.
 */
package com.torlatro.cam.utalities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlatro.cam.R;
import com.torlatro.cam.admob.AdLoadListener;
import com.torlatro.cam.ativities.MainActivity;
import com.torlatro.cam.model.AdUtils;
import com.torlatro.cam.model.VideoData;
import com.torlatro.cam.model.VideoResultList;
import com.torlatro.cam.playlist.PlaylistFragment2.LoadMoreListener;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;

import java.text.DecimalFormat;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter reads this shared list and also inserts into it, and item positions are indices
     * into it.
     */
    private final VideoResultList videos;
    private final LoadMoreListener listener;
    public int adOffset=0;
    MainActivity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,###,###");

    /**
     * With a listener, binding the last item can request another page; the second constructor
     * leaves it null, which turns that off.
     */
    public VideoListAdapter(VideoResultList videos, LoadMoreListener listener,MainActivity activity) {
        this.videos = videos;
        this.listener = listener;
        this.activity=activity;
    }
    public VideoListAdapter(VideoResultList videos,MainActivity activity) {
        this.videos = videos;
        this.listener = null;
        this.activity=activity;
    }

    /**
     * Packs the clicked video into a VideoData under the key "Video_Data". The displayed bitmap
     * becomes JPEG bytes and the raw duration is formatted, matching what the saved-video table
     * stores. Returns null if any step throws.
     */
    private Bundle buildVideoBundle(Bitmap bitmap, Video video, VideoSnippet snippet, VideoContentDetails details) {

        try {
            VideoData videoData = new VideoData();
            videoData.setVideoId(video.getId());
            videoData.setTitle(snippet.getTitle());
            videoData.setImage(AdUtils.toJpegBytes(bitmap));
            videoData.setDuration(AdUtils.formatDuration(details.getDuration()));

            Bundle dataBundle = new Bundle();
            dataBundle.putParcelable("Video_Data", videoData);

            return dataBundle;

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return null;
    }
    private RecyclerView.ViewHolder createCardHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 100://Video
                View videoCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_video_card, parent, false);
                return new VideoViewHolder(videoCard);
            case 101://Ad
                View adCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_card, parent, false);
                return new AdViewHolder(adCard);
        }
        return null;
    }
    /**
     * Null and the empty string both count as no next page.
     */
    private boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }
    private void bindCard(RecyclerView.ViewHolder holder, int i) {
        switch (getItemViewType(i)) {
            case 100:
                try {
                    if (videos.size() == 0) {
                        return;
                    }

                    final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    final Video video = videos.get(i);
                    final VideoSnippet snippet = video.getSnippet();
                    final VideoContentDetails details = video.getContentDetails();
                    VideoStatistics statistics = video.getStatistics();
                    prefs =videoHolder.context.getSharedPreferences("saved_videos", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    videoHolder.title.setText(snippet.getTitle());
                    videoHolder.description.setText(snippet.getDescription());
                    videoHolder.description.setVisibility(View.GONE);
                    videoHolder.setVideoId(video.getId());

                    // Picasso shows the placeholder until the high-resolution thumbnail arrives;
                    // the click below reads whichever drawable is showing at that moment.
                    Picasso.with(videoHolder.context).load(snippet.getThumbnails().getHigh().getUrl())
                            .placeholder(R.drawable.video_placeholder)
                            .into(videoHolder.thumbnail);
                    videoHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // If the drawable is not a BitmapDrawable the cast throws, the
                                // exception is caught and the tap plays nothing.
                                Bitmap bitmap = ((BitmapDrawable)videoHolder.thumbnail.getDrawable()).getBitmap();
                                if (bitmap != null) {
                                    activity.playVideo(buildVideoBundle(bitmap, video, snippet, details));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // One listener serves both the share button and its label. It sends the title
                    // as the subject and the video's watch link as plain text through ACTION_SEND.
                    View.OnClickListener shareListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Watch \"" + snippet.getTitle() + "\" on YouTube");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video.getId());
                                sendIntent.setType("text/plain");
                                videoHolder.context.startActivity(sendIntent);
                            } catch (Exception Ex) {
                                Ex.printStackTrace();
                            }
                        }
                    };

                    videoHolder.shareButton.setOnClickListener(shareListener);
                    videoHolder.shareText.setOnClickListener(shareListener);

                    videoHolder.duration.setText(AdUtils.formatDuration(details.getDuration()));

                    // The counts have their own try, so missing statistics leave them unchanged
                    // without skipping the load-more check below; a count of 1234567 formats as
                    // "1,234,567".
                    try {
                        videoHolder.viewCount.setText(NUMBER_FORMAT.format(statistics.getViewCount()));
                        videoHolder.likeCount.setText(NUMBER_FORMAT.format(statistics.getLikeCount()));
                        videoHolder.dislikeCount.setText(NUMBER_FORMAT.format(statistics.getDislikeCount()));
                    } catch (Exception Ex) {
                        Ex.printStackTrace();
                    }

                    if (listener != null) {
                        final String nextPageToken = videos.getNextPageToken();

                        // Only the last position triggers a load, and only while a token remains;
                        // posting to the item view defers the listener until the current bind has
                        // returned.
                        if (!isBlank(nextPageToken) && i == videos.size() - 1) {
                            videoHolder.itemView.post(new Runnable() {
                                public void run() {
                                    listener.onLoadMore(i, nextPageToken);
                                }
                            });
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case 101:
                try {
                    AdViewHolder adHolder = (AdViewHolder) holder;

                    // An ad position still maps to a video at index i in the list.
                    final Video slotVideo = videos.get(i);

                    // When the slot is the last item, or the next item does not equal it, the
                    // slot's video is inserted again at i+1. For example, with v0..v6, binding
                    // position 5 inserts v5 at 6, giving v0..v5, v5, v6, so v5 still appears as a
                    // video card at position 6. Rebinding position 5 finds v5 already next and
                    // inserts nothing.
                    if ((videos.indexOf(slotVideo) == videos.size() - 1) || (!slotVideo.equals(videos.get(i + 1)))) {
                        videos.add(i + 1, slotVideo);
                    }

                    AdRequest adRequest = new AdRequest.Builder().build();

                    // Each bind requests a new banner, and the listener makes the AdView visible
                    // once an ad has loaded.
                    adHolder.adView.loadAd(adRequest);
                    adHolder.adView.setAdListener(new AdLoadListener(adHolder.context) {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            try {
                                adHolder.adView.setVisibility(View.VISIBLE);
                            } catch (Exception Ex) {
                                Ex.printStackTrace();
                            }
                        }
                    });

                } catch (Exception Ex) { Ex.printStackTrace(); }
                break;
        }
    }
    @Override
    public int getItemCount() {
        return videos.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindCard(holder, i);
    }
    // Every fifth position after the first shows an ad card
    @Override
    public int getItemViewType(int position) {
        // position % 5 alone would also make position 0 an ad, which the second test prevents.
        if ((position % 5 == 0) && (position > 0)) {
            return 101;
        } else {
            return 100;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }
}
