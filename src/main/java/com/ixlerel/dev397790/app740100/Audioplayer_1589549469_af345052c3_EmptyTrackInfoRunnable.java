/*
 * Runnable that opens the track-info dialog from the item alone: after removing dialog 3 and
 * clearing the lookup, it takes the title and description from the item, blanks artist, album,
 * year and the Shoutcast text, resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549469_af345052c3_EmptyTrackInfoRunnable implements Runnable {

    final Audioplayer_1589549469_af345052c3 player;

    final AudioItem item;

    Audioplayer_1589549469_af345052c3_EmptyTrackInfoRunnable(Audioplayer_1589549469_af345052c3 activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1589549469_af345052c3.clearTrackInfoLookup(player);
        // Unlike the callback above, prepareTrackInfoDialog runs before the fields are assigned.
        Audioplayer_1589549469_af345052c3.prepareTrackInfoDialog(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        Audioplayer_1589549469_af345052c3.resetTrackInfoScroll(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
