package com.ixlerel.dev397790.app740100;

/**
 * Fallback for when no track info is available. It shows the same dialog as the
 * TrackInfoLoadedCallback with only the item's name and url filled in.
 */
final class Audioplayer_1589552032_ada42d4175_EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1589552032_ada42d4175 activity;
    final AudioItem item;

    Audioplayer_1589552032_ada42d4175_EmptyTrackInfoRunnable(Audioplayer_1589552032_ada42d4175 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1589552032_ada42d4175.clearTrackInfoLookup(this.activity);
        Audioplayer_1589552032_ada42d4175.prepareTrackInfoDialog(this.activity);
        this.activity.trackInfoName = this.item.title;
        this.activity.trackInfoTitle = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoComment = "";
        this.activity.trackInfoUrl = this.item.uri;
        Audioplayer_1589552032_ada42d4175.resetTrackInfoScroll(this.activity);
        this.activity.trackInfoRequested = true;
        this.activity.showDialog(2);
    }
}
