/*
 * Runnable that replaces the player's dialog 3 with dialog 2 to show track info for one item. It
 * fills in only the item's title and description, clears the remaining info fields, and sets
 * showingTrackInfo before the dialog opens.
 */
package com.ixlerel.dev397790.app740100;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1589554306_bb8c9bfffa player;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1589554306_bb8c9bfffa audioplayer_1589554306_bb8c9bfffa, final AudioItem item) {
        super();
        this.player = audioplayer_1589554306_bb8c9bfffa;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1589554306_bb8c9bfffa.access$5300(this.player);
        Audioplayer_1589554306_bb8c9bfffa.access$5500(this.player);
        // Artist, album, year and shoutcast are blanked so values from a track shown earlier do
        // not carry over.
        this.player.trackTitle = item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackYear = "";
        this.player.trackShoutcast = "";
        this.player.trackDescription = item.description;
        Audioplayer_1589554306_bb8c9bfffa.access$5100(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
