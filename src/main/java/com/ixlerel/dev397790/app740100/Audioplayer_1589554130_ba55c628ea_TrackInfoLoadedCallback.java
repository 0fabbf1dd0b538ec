/*
 * Completes a tag lookup for one AudioItem on the player. It closes the loading dialog (id 3),
 * clears the lookup state, fills the player's info fields and opens the info dialog (id 2). Title
 * and description come from the item; artist, album and genre come from the TrackInfo, or are
 * blank when it is null, and the comment is always blank. The scroll reset and infoReady flag are
 * set before prepareTrackInfoDialog and showDialog run.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589554130_ba55c628ea_TrackInfoLoadedCallback implements TrackInfoCallback {
    final com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea player;
    final AudioItem item;

    Audioplayer_1589554130_ba55c628ea_TrackInfoLoadedCallback(com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea audioplayer_1589554130_ba55c628ea, AudioItem audioitem)
    {
        player = audioplayer_1589554130_ba55c628ea;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1589554130_ba55c628ea.clearTrackInfoLookup(player);
        player.infoTitle = item.title;
        if (trackinfo != null)
        {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoGenre = trackinfo.genre;
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1589554130_ba55c628ea.resetTrackInfoScroll(player);
        player.infoReady = true;
        Audioplayer_1589554130_ba55c628ea.prepareTrackInfoDialog(player);
        player.showDialog(2);
    }
}
