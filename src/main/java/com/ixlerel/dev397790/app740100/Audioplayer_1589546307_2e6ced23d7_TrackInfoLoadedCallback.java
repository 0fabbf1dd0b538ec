/*
 * Handles a finished tag lookup for one audio item. It closes dialog 3, clears the owner's lookup
 * state, and copies the title and description from the item and artist, album and year from the
 * tags. It then resets the scroll, marks the info as shown, and opens dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546307_2e6ced23d7_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1589546307_2e6ced23d7 owner;
    final AudioItem item;

    Audioplayer_1589546307_2e6ced23d7_TrackInfoLoadedCallback(Audioplayer_1589546307_2e6ced23d7 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfoFrom) {
        this.owner.removeDialog(3);
        Audioplayer_1589546307_2e6ced23d7.clearTrackInfoLookup(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        // A null result gives empty artist, album and year rather than values left over from an
        // earlier lookup.
        if (trackInfoFrom != null) {
            this.owner.trackInfoArtist = trackInfoFrom.artist;
            this.owner.trackInfoAlbum = trackInfoFrom.album;
            this.owner.trackInfoYear = trackInfoFrom.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        // The scroll is reset so that each newly opened info dialog starts at the top.
        Audioplayer_1589546307_2e6ced23d7.resetTrackInfoScroll(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1589546307_2e6ced23d7.prepareTrackInfoDialog(this.owner);
        this.owner.showDialog(2);
    }
}
