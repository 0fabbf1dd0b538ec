package com.ixlerel.dev397790.app740100;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * One track of a playlist: an asset file, a remote file or a live stream. The uri is the asset
 * path relative to the playlist folder, or an http(s) URL, and serves as the track's key.
 */
public class AudioItem implements Parcelable {

    /**
     * Track kinds, named by the codes of the player's track_types array.
     */
    public enum TrackType {
        ASSET, FILE, LIVE;

        public boolean isLiveStream() {
            return this == LIVE;
        }

        /**
         * "asset" and "live" map to their kind; any other code ("file") is a remote file.
         */
        static TrackType fromCode(String code) {
            if ("asset".equals(code)) {
                return ASSET;
            }
            if ("live".equals(code)) {
                return LIVE;
            }
            return FILE;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.FILE);

    public String title;

    public String description;

    public String album;

    public String artist;

    public String year;

    public String uri;

    public TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Shared "no item" value. Its uri is null, so it never matches a real track.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return false;
        }
        return a == b || (a.uri != null && a.uri.equals(b.uri));
    }

    public boolean matches(AudioItem other) {
        return areSame(this, other);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * A remote (http) track. Live streams count too; callers leave them out where needed.
     */
    public boolean isDownloadable() {
        return !isAsset() && URLUtil.isNetworkUrl(uri);
    }

    public boolean hasShareableUri() {
        return !isAsset() && !TextUtils.isEmpty(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
