package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589554130_ba55c628ea$18 implements Runnable {
    final com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea this$0;
    final AudioItem val$item;

    Audioplayer_1589554130_ba55c628ea$18(com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea audioplayer_1589554130_ba55c628ea, AudioItem audioitem)
    {
        this$0 = audioplayer_1589554130_ba55c628ea;
        val$item = audioitem;
    }

    /**
     * Shows the info dialog with only the item's title and description. Here
     * prepareTrackInfoDialog runs before the fields are filled, not after infoReady.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1589554130_ba55c628ea.clearTrackInfoLookup(this$0);
        Audioplayer_1589554130_ba55c628ea.prepareTrackInfoDialog(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1589554130_ba55c628ea.resetTrackInfoScroll(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
