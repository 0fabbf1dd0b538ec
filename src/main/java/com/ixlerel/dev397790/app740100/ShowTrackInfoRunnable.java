package com.ixlerel.dev397790.app740100;

/**
 * Shows the info dialog using only the item's title and description. The other fields are blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589545622_3b266e8bc0 this$0;
    
    ShowTrackInfoRunnable(Audioplayer_1589545622_3b266e8bc0 audioplayer_1589545622_3b266e8bc0, AudioItem audioitem) {
        this$0 = audioplayer_1589545622_3b266e8bc0;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1589545622_3b266e8bc0.clearTrackInfoLookup(this$0);
        Audioplayer_1589545622_3b266e8bc0.prepareTrackInfoDialog(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1589545622_3b266e8bc0.resetTrackInfoScroll(this$0);
        // Set before showDialog so the dialog finds the fields ready.
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
