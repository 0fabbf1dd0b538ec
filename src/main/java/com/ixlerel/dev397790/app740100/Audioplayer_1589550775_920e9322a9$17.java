package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550775_920e9322a9$17 implements TrackInfoCallback {
    final Audioplayer_1589550775_920e9322a9 this$0;
    final AudioItem item;
    
    Audioplayer_1589550775_920e9322a9$17(final Audioplayer_1589550775_920e9322a9 this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        Audioplayer_1589550775_920e9322a9.clearTrackInfoLookup(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        // A null trackInfo blanks artist, album and year so values from an earlier track are not
        // shown.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Always cleared, whether or not trackInfo is present.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        Audioplayer_1589550775_920e9322a9.resetTrackInfoScroll(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1589550775_920e9322a9.prepareTrackInfoDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
