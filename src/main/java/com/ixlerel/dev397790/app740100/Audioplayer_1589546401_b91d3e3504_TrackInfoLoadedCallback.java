/*
 * Turns the result of a track-info lookup for the captured item into the outer player's info
 * fields. Dialog 3 is closed and the lookup state is cleared first, and dialog 2 is opened only
 * after every info field has been assigned.
 */
package com.ixlerel.dev397790.app740100;

/**
 * Fills the outer player's info fields and switches from dialog 3 to dialog 2.
 */
final class Audioplayer_1589546401_b91d3e3504_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1589546401_b91d3e3504 outer;
    final AudioItem item;

    Audioplayer_1589546401_b91d3e3504_TrackInfoLoadedCallback(Audioplayer_1589546401_b91d3e3504 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1589546401_b91d3e3504.clearTrackInfoLookup(outer);
        // Title and source always come from the item, never from trackinfo.
        outer.infoTitle = item.title;
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            // A null result still opens dialog 2, with artist, album and genre set to empty
            // strings rather than null.
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is blanked on every call, whatever the result holds.
        outer.infoComment = "";
        outer.infoSource = item.uri;
        Audioplayer_1589546401_b91d3e3504.resetTrackInfoScroll(outer);
        outer.showTrackInfo = true;
        Audioplayer_1589546401_b91d3e3504.prepareTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}
