/*
 * Passes the result of a track-info lookup for one AudioItem to an
 * Audioplayer_1589552032_ada42d4175 activity. onTrackInfo removes dialog 3 and calls the
 * activity's static helpers. It copies the item's title and uri, plus the result's title, artist
 * and album, into the activity's trackInfo fields, sets trackInfoRequested and shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552032_ada42d4175_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1589552032_ada42d4175 activity;
    final AudioItem item;

    Audioplayer_1589552032_ada42d4175_TrackInfoLoadedCallback(Audioplayer_1589552032_ada42d4175 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1589552032_ada42d4175.clearTrackInfoLookup(this.activity);
        this.activity.trackInfoName = this.item.title;
        // A null result still opens the dialog, with empty tag fields.
        if (info != null) {
            this.activity.trackInfoTitle = info.title;
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
        } else {
            this.activity.trackInfoTitle = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
        }
        this.activity.trackInfoComment = "";
        this.activity.trackInfoUrl = this.item.uri;
        Audioplayer_1589552032_ada42d4175.resetTrackInfoScroll(this.activity);
        this.activity.trackInfoRequested = true;
        Audioplayer_1589552032_ada42d4175.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
