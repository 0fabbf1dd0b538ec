/*
 * Receives the result of a track info lookup for one item and copies it into the player's info
 * fields before showing dialog 2. The title and URL come from the item in every case. Artist,
 * album and genre come from the result when it is non-null, and the comment is always emptied.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549758_feffe08795_TrackInfoLoadedCallback implements TrackInfoCallback {

    final Audioplayer_1589549758_feffe08795 audioplayer;

    final AudioItem item;

    Audioplayer_1589549758_feffe08795_TrackInfoLoadedCallback(Audioplayer_1589549758_feffe08795 anAudioplayer, AudioItem anItem) {
        this.audioplayer = anAudioplayer;
        this.item = anItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);
        Audioplayer_1589549758_feffe08795.clearTrackInfoLookup(audioplayer);
        audioplayer.infoTitle = item.title;
        // A null result still fills and shows the dialog, with artist, album and genre empty, so a
        // failed lookup looks like an item with no tags.
        if (trackInfo != null) {
            audioplayer.infoArtist = trackInfo.artist;
            audioplayer.infoAlbum = trackInfo.album;
            audioplayer.infoGenre = trackInfo.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoUrl = item.uri;
        Audioplayer_1589549758_feffe08795.resetTrackInfoScroll(audioplayer);
        // Set after every info field is filled, before prepareTrackInfoDialog and showDialog run.
        audioplayer.infoReady = true;
        Audioplayer_1589549758_feffe08795.prepareTrackInfoDialog(audioplayer);
        audioplayer.showDialog(2);
    }
}
