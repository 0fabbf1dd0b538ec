package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550775_920e9322a9_EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1589550775_920e9322a9 player;
    final AudioItem item;
    
    Audioplayer_1589550775_920e9322a9_EmptyTrackInfoRunnable(final Audioplayer_1589550775_920e9322a9 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Fills the same fields as the trackInfo callback but leaves artist, album and year empty.
        // Here prepareTrackInfoDialog runs before the fields are set, not after showingTrackInfo.
        this.player.removeDialog(3);
        Audioplayer_1589550775_920e9322a9.clearTrackInfoLookup(this.player);
        Audioplayer_1589550775_920e9322a9.prepareTrackInfoDialog(this.player);
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        Audioplayer_1589550775_920e9322a9.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
