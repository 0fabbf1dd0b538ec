/*
 * Shows the track-info dialog using only the item's own title and description, with artist, album,
 * year and comment set to empty strings. It removes dialog 3 and calls the player's static helpers
 * to clear the lookup and prepare the dialog. It then fills the fields and sets trackInfoReady
 * before showDialog(2), so the dialog reads values that are already set.
 */
package com.ixlerel.dev397790.app740100;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589545622_3b266e8bc0 player;
    
    ShowTrackInfoRunnable(Audioplayer_1589545622_3b266e8bc0 audioplayer_1589545622_3b266e8bc0, AudioItem audioitem) {
        player = audioplayer_1589545622_3b266e8bc0;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1589545622_3b266e8bc0.clearTrackInfoLookup(player);
        Audioplayer_1589545622_3b266e8bc0.prepareTrackInfoDialog(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1589545622_3b266e8bc0.resetTrackInfoScroll(player);
        player.trackInfoReady = true;
        player.showDialog(2);
    }
}
