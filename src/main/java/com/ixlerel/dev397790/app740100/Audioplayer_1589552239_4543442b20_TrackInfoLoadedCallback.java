/*
 * Receives a TrackInfo lookup result for one item and shows it in dialog 2. Dialog 3 closes and
 * the lookup is cleared first. Title, artist and album come from the result, or are blanked when
 * it is null. Location and description come from the item, and the scroll is reset before the
 * dialog opens.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552239_4543442b20_TrackInfoLoadedCallback implements TrackInfoCallback
{
    final Audioplayer_1589552239_4543442b20 player;
    final AudioItem item;
    
    Audioplayer_1589552239_4543442b20_TrackInfoLoadedCallback(final Audioplayer_1589552239_4543442b20 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is closed before dialog 2 opens with the new info.
        this.player.removeDialog(3);
        Audioplayer_1589552239_4543442b20.clearTrackInfoLookup(this.player);
        this.player.infoLocation = this.item.uri;
        if (info != null) {
            this.player.infoTitle = info.title;
            this.player.infoArtist = info.artist;
            this.player.infoAlbum = info.album;
        }
        else {
            this.player.infoTitle = "";
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
        }
        // The comment is always cleared; TrackInfo never supplies one.
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        Audioplayer_1589552239_4543442b20.resetTrackInfoScroll(this.player);
        this.player.trackInfoShown = true;
        // Here the dialog is prepared after every field is set, while the empty-info runnable
        // prepares it before filling the fields.
        Audioplayer_1589552239_4543442b20.prepareTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }
}
