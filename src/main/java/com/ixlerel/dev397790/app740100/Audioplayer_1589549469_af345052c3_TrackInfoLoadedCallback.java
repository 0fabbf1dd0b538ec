/*
 * Callback that turns a tag result for one AudioItem into the dialog fields and opens dialog 2: it
 * removes dialog 3 and clears the lookup, takes title and description from the item, blanks the
 * Shoutcast text, resets the scroll and calls prepareTrackInfoDialog only after every field is
 * set.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549469_af345052c3_TrackInfoLoadedCallback implements TrackInfoCallback {

    final Audioplayer_1589549469_af345052c3 player;

    final AudioItem item;

    Audioplayer_1589549469_af345052c3_TrackInfoLoadedCallback(Audioplayer_1589549469_af345052c3 activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        Audioplayer_1589549469_af345052c3.clearTrackInfoLookup(player);
        player.trackInfoTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and year.
        if (info != null) {
            player.trackInfoArtist = info.artist;
            player.trackInfoAlbum = info.album;
            player.trackInfoYear = info.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1589549469_af345052c3.resetTrackInfoScroll(player);
        player.showingTrackInfo = true;
        Audioplayer_1589549469_af345052c3.prepareTrackInfoDialog(player);
        player.showDialog(2);
    }
}
