/*
 * Fills the activity's track-info fields from the AudioItem alone, with no lookup result. It then
 * replaces dialog 3 with dialog 2. The activity and item are fixed at construction, and the helper
 * steps are static methods on the activity class that take it as their argument.
 */
package com.ixlerel.dev397790.app740100;

/**
 * Gives the same result as the track-info callback with null info. Here, though,
 * prepareTrackInfoDialog runs before the fields are set.
 */
final class Audioplayer_1589553798_2e1f438da0_EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1589553798_2e1f438da0 activity;
    final AudioItem item;

    Audioplayer_1589553798_2e1f438da0_EmptyTrackInfoRunnable(Audioplayer_1589553798_2e1f438da0 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1589553798_2e1f438da0.clearTrackInfoLookup(this.activity);
        Audioplayer_1589553798_2e1f438da0.prepareTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album, year and Shoutcast text become empty strings rather than null, so no
        // field on this path keeps a stale value.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1589553798_2e1f438da0.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
