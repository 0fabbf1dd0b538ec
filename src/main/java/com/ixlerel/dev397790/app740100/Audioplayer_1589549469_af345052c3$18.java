package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549469_af345052c3$18 implements Runnable {

    final Audioplayer_1589549469_af345052c3 this$0;

    final AudioItem val$item;

    Audioplayer_1589549469_af345052c3$18(Audioplayer_1589549469_af345052c3 activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. Every other track-info field is
     * blank.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1589549469_af345052c3.clearTrackInfoLookup(this$0);
        // Unlike the callback above, prepareTrackInfoDialog runs before the fields are assigned.
        Audioplayer_1589549469_af345052c3.prepareTrackInfoDialog(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1589549469_af345052c3.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
