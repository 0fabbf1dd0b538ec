/*
 * Runnable that opens the track-info dialog from the item alone: after removing dialog 3, clearing
 * the lookup and preparing the dialog, it takes title and source from the item's title and URI,
 * blanks artist, album, genre and comment, resets the scroll, sets showTrackInfo and shows dialog
 * 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546401_b91d3e3504_EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1589546401_b91d3e3504 outer;
    final AudioItem item;

    Audioplayer_1589546401_b91d3e3504_EmptyTrackInfoRunnable(Audioplayer_1589546401_b91d3e3504 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1589546401_b91d3e3504.clearTrackInfoLookup(outer);
        Audioplayer_1589546401_b91d3e3504.prepareTrackInfoDialog(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoSource = item.uri;
        Audioplayer_1589546401_b91d3e3504.resetTrackInfoScroll(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
