/*
 * Runnable that fills the player's track info fields from the item alone and shows dialog 2. It
 * closes dialog 3, clears the lookup and prepares the dialog before any field is set.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552239_4543442b20_EmptyTrackInfoRunnable implements Runnable
{
    final Audioplayer_1589552239_4543442b20 player;
    final AudioItem item;
    
    Audioplayer_1589552239_4543442b20_EmptyTrackInfoRunnable(final Audioplayer_1589552239_4543442b20 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1589552239_4543442b20.clearTrackInfoLookup(this.player);
        Audioplayer_1589552239_4543442b20.prepareTrackInfoDialog(this.player);
        // Only location and description come from the item. Title, artist, album and comment are
        // blanked so no earlier lookup's values stay visible.
        this.player.infoLocation = this.item.uri;
        this.player.infoTitle = "";
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        Audioplayer_1589552239_4543442b20.resetTrackInfoScroll(this.player);
        this.player.trackInfoShown = true;
        this.player.showDialog(2);
    }
}
