package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549469_af345052c3$17 implements TrackInfoCallback {

    final Audioplayer_1589549469_af345052c3 this$0;

    final AudioItem val$item;

    Audioplayer_1589549469_af345052c3$17(Audioplayer_1589549469_af345052c3 activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    /**
     * A null info leaves artist, album and year as empty strings rather than null.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);
        Audioplayer_1589549469_af345052c3.clearTrackInfoLookup(this$0);
        this$0.trackInfoTitle = val$item.title;
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        // Title and description always come from the item, so they are filled in even when info is
        // null.
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1589549469_af345052c3.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1589549469_af345052c3.prepareTrackInfoDialog(this$0);
        // Every track-info field is assigned before dialog 2 is shown.
        this$0.showDialog(2);
    }
}
