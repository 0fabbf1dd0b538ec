/*
 * Fills the player's track-info fields from the item and from the TrackInfo result, then removes
 * dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoLoadCallback implements TrackInfoCallback {
    final Audioplayer_1589550665_158f73d620 audioplayer;
    final AudioItem item;

    TrackInfoLoadCallback(Audioplayer_1589550665_158f73d620 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfoDisplay();
        audioplayer.trackInfoTitle = item.title;
        // A null trackInfo leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.refreshTrackInfoText();
        audioplayer.showingTrackInfo = true;
        // Unlike EmptyTrackInfoRunnable, prepareTrackInfoDialog runs here after the fields are set
        // and the text refreshed.
        audioplayer.prepareTrackInfoDialog();
        audioplayer.showDialog(2);
    }
}
