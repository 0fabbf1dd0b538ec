/*
 * Fills the player's track info fields from an audio item alone, with no looked-up metadata, and
 * then shows dialog 2. It removes dialog 3, calls the player's clearTrackInfoLookup, and leaves
 * artist, album, genre and comment empty while the title and URL come from the item.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549758_feffe08795_EmptyTrackInfoRunnable implements Runnable {

    final Audioplayer_1589549758_feffe08795 audioplayer;

    final AudioItem item;

    Audioplayer_1589549758_feffe08795_EmptyTrackInfoRunnable(Audioplayer_1589549758_feffe08795 anAudioplayer, AudioItem anItem) {
        this.audioplayer = anAudioplayer;
        this.item = anItem;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1589549758_feffe08795.clearTrackInfoLookup(audioplayer);
        // Unlike the TrackInfoCallback path, prepareTrackInfoDialog runs here before the fields are
        // filled and infoReady is set.
        Audioplayer_1589549758_feffe08795.prepareTrackInfoDialog(audioplayer);
        // Example: an item titled Intro with uri intro.mp3 gives the title Intro, the URL
        // intro.mp3 and four empty fields.
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoUrl = item.uri;
        Audioplayer_1589549758_feffe08795.resetTrackInfoScroll(audioplayer);
        audioplayer.infoReady = true;
        audioplayer.showDialog(2);
    }
}
