package com.ixlerel.dev397790.app740100;

/**
 * Closes dialog 3, records the item's title and description, and shows dialog 2. Null track info gives
 * empty artist, album and year instead of null, and the Shoutcast text is always cleared.
 */
final class Audioplayer_1589553798_2e1f438da0_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1589553798_2e1f438da0 activity;
    final AudioItem item;

    Audioplayer_1589553798_2e1f438da0_TrackInfoLoadedCallback(Audioplayer_1589553798_2e1f438da0 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1589553798_2e1f438da0.clearTrackInfoLookup(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1589553798_2e1f438da0.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1589553798_2e1f438da0.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
