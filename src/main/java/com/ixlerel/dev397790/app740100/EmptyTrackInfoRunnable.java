/*
 * Shows track info for an item using only its title and description. Artist, album, year and
 * shoutcast are set to empty strings, then dialog 3 is removed and dialog 2 shown.
 */
package com.ixlerel.dev397790.app740100;

final class EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1589550665_158f73d620 audioplayer;
    final AudioItem item;
    
    EmptyTrackInfoRunnable(Audioplayer_1589550665_158f73d620 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfoDisplay();
        audioplayer.prepareTrackInfoDialog();
        // The fields are set before refreshTrackInfoText so that the refreshed text reflects them.
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.refreshTrackInfoText();
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
