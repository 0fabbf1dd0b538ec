package com.ixlerel.dev397790.app740100;

/**
 * Fills the activity's info fields from the loaded track info, then shows the info dialog.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1589545622_3b266e8bc0 this$0;
    
    TrackInfoLoadedCallback(Audioplayer_1589545622_3b266e8bc0 audioplayer_1589545622_3b266e8bc0, AudioItem audioitem) {
        this$0 = audioplayer_1589545622_3b266e8bc0;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1589545622_3b266e8bc0.clearTrackInfoLookup(this$0);
        this$0.infoTitle = item.title;
        // Without track info, artist, album and year are blank. Comment is always cleared.
        if(trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1589545622_3b266e8bc0.resetTrackInfoScroll(this$0);
        // Set before showDialog so the dialog finds the fields ready.
        this$0.trackInfoReady = true;
        Audioplayer_1589545622_3b266e8bc0.prepareTrackInfoDialog(this$0);
        this$0.showDialog(2);
    }
}
