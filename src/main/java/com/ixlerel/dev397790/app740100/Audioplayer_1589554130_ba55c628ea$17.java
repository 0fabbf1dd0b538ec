package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589554130_ba55c628ea$17 implements TrackInfoCallback {
    final com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea this$0;
    final AudioItem val$item;

    Audioplayer_1589554130_ba55c628ea$17(com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea audioplayer_1589554130_ba55c628ea, AudioItem audioitem)
    {
        this$0 = audioplayer_1589554130_ba55c628ea;
        val$item = audioitem;
    }

    /**
     * Title and description always come from the item. Artist, album and genre come from
     * trackinfo, and the comment is always blank.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1589554130_ba55c628ea.clearTrackInfoLookup(this$0);
        this$0.infoTitle = val$item.title;
        // A null trackinfo leaves empty strings rather than null in the info fields.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1589554130_ba55c628ea.resetTrackInfoScroll(this$0);
        // Set only after every field is filled, and before dialog 2 is shown.
        this$0.infoReady = true;
        Audioplayer_1589554130_ba55c628ea.prepareTrackInfoDialog(this$0);
        this$0.showDialog(2);
    }
}
