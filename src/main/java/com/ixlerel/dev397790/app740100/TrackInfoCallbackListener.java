/*
 * Callback that shows the result of a track-info lookup. It removes dialog 3, clears the pending
 * lookup and fills the player's info fields, then prepares and shows dialog 2. Title and
 * description always come from the item, and artist, album and year come from the lookup result.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoCallbackListener implements TrackInfoCallback {
    final Audioplayer_1589554306_bb8c9bfffa player;
    final AudioItem item;

    TrackInfoCallbackListener(final Audioplayer_1589554306_bb8c9bfffa audioplayer_1589554306_bb8c9bfffa, final AudioItem item) {
        super();
        this.player = audioplayer_1589554306_bb8c9bfffa;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1589554306_bb8c9bfffa.clearTrackInfoLookup(this.player);
        this.player.trackTitle = item.title;
        // A null result means the lookup returned no details; the fields are blanked so an earlier
        // track's values are not shown.
        if (trackInfo != null) {
            this.player.trackArtist = trackInfo.artist;
            this.player.trackAlbum = trackInfo.album;
            this.player.trackYear = trackInfo.year;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackYear = "";
        }
        this.player.trackShoutcast = "";
        this.player.trackDescription = item.description;
        Audioplayer_1589554306_bb8c9bfffa.resetTrackInfoScroll(this.player);
        // The flag is set and the dialog prepared before showDialog(2), so the dialog opens with
        // the new values.
        this.player.showingTrackInfo = true;
        Audioplayer_1589554306_bb8c9bfffa.prepareTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }
}
