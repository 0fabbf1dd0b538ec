/*
 * A Runnable that fills the player's info fields from one AudioItem and shows info dialog 2 in
 * place of progress dialog 3. It keeps the player and the item it was built with, and writes the
 * player's fields directly when run. Only the item's title and description carry text. The other
 * fields are blanked.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589554130_ba55c628ea_EmptyTrackInfoRunnable implements Runnable {
    final com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea player;
    final AudioItem item;

    Audioplayer_1589554130_ba55c628ea_EmptyTrackInfoRunnable(com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea audioplayer_1589554130_ba55c628ea, AudioItem audioitem)
    {
        player = audioplayer_1589554130_ba55c628ea;
        item = audioitem;
    }

    /**
     * Shows the info dialog with only the item's title and description. Here
     * prepareTrackInfoDialog runs before the fields are filled, not after infoReady.
     */
    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1589554130_ba55c628ea.clearTrackInfoLookup(player);
        Audioplayer_1589554130_ba55c628ea.prepareTrackInfoDialog(player);
        player.infoTitle = item.title;
        // Blank fields get empty strings rather than null, the same as when a lookup returns no
        // track info.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1589554130_ba55c628ea.resetTrackInfoScroll(player);
        // infoReady is set after every field and the scroll reset, just before dialog 2 is shown.
        player.infoReady = true;
        player.showDialog(2);
    }
}
