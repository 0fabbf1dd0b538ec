/*
 * Fills the player's track-info fields from a lookup result and shows dialog 2. Title and
 * description always come from the item. Artist, album and year come from the TrackInfo, or become
 * empty strings when it is null, and the comment is always cleared.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1589545622_3b266e8bc0 player;
    
    TrackInfoLoadedCallback(Audioplayer_1589545622_3b266e8bc0 audioplayer_1589545622_3b266e8bc0, AudioItem audioitem) {
        player = audioplayer_1589545622_3b266e8bc0;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        Audioplayer_1589545622_3b266e8bc0.clearTrackInfoLookup(player);
        player.infoTitle = item.title;
        if(trackinfo != null) {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoYear = trackinfo.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1589545622_3b266e8bc0.resetTrackInfoScroll(player);
        player.trackInfoReady = true;
        // Unlike ShowTrackInfoRunnable, the dialog is prepared after the fields are filled and
        // trackInfoReady is set.
        Audioplayer_1589545622_3b266e8bc0.prepareTrackInfoDialog(player);
        player.showDialog(2);
    }
}
