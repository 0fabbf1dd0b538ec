/*
 * Turns the tag lookup result for one audio item into the player's track-info dialog. It closes
 * dialog 3 and clears the lookup state. It takes title and description from the item, and artist,
 * album and year from the result, or empty strings when the result is null. It blanks the
 * Shoutcast field, resets the scroll and sets showingTrackInfo, then shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550775_920e9322a9_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1589550775_920e9322a9 player;
    final AudioItem item;
    
    Audioplayer_1589550775_920e9322a9_TrackInfoLoadedCallback(final Audioplayer_1589550775_920e9322a9 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1589550775_920e9322a9.clearTrackInfoLookup(this.player);
        this.player.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
            this.player.trackInfoYear = trackInfo.year;
        }
        else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        Audioplayer_1589550775_920e9322a9.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        Audioplayer_1589550775_920e9322a9.prepareTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }
}
