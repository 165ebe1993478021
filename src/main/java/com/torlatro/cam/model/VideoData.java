/*
 * Carries one video's id, title, JPEG thumbnail bytes and formatted duration between the database,
 * the adapters and the activities. It implements Parcelable so it can travel in a Bundle. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.torlatro.cam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoData  implements Parcelable {
    /**
     * Set only after a successful database insert; it is not parcelled, so an unparcelled copy has
     * 0.
     */
    public long rowId;
    public String videoId;
    public  String title;
    public  byte[]  image;
    public  String duration;

    VideoData(Parcel parcel) {
        this.videoId=parcel.readString();
        this.title=parcel.readString();
        // The length written first lets the array be allocated before readByteArray fills it.
        this.image=new byte[parcel.readInt()];
        parcel.readByteArray(this.image);
        this.duration=parcel.readString();
    }

    public VideoData() {
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public String getVideoId() {
        return videoId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public byte[] getImage() {
        return image;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.videoId);
        parcel.writeString(this.title);
        // image must be non-null here, since its length is written before the bytes.
        parcel.writeInt(this.image.length);
        parcel.writeByteArray(this.image);
        parcel.writeString(this.duration);
    }


}
