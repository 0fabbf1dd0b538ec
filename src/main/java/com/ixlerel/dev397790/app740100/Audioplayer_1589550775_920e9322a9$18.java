package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550775_920e9322a9$18 implements Runnable {
    final Audioplayer_1589550775_920e9322a9 this$0;
    final AudioItem item;
    
    Audioplayer_1589550775_920e9322a9$18(final Audioplayer_1589550775_920e9322a9 this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Fills the same fields as the trackInfo callback but leaves artist, album and year empty.
        // Here prepareTrackInfoDialog runs before the fields are set, not after showingTrackInfo.
        this.this$0.removeDialog(3);
        Audioplayer_1589550775_920e9322a9.clearTrackInfoLookup(this.this$0);
        Audioplayer_1589550775_920e9322a9.prepareTrackInfoDialog(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        Audioplayer_1589550775_920e9322a9.resetTrackInfoScroll(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
