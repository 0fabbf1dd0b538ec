package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589545415_0d4a11f845_EmptyTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1589545415_0d4a11f845 player;
  final AudioItem item;
  
  Audioplayer_1589545415_0d4a11f845_EmptyTrackInfoRunnable(Audioplayer_1589545415_0d4a11f845 owner, AudioItem item) {
      this.player = owner;
      this.item = item;
  }


  @Override
  public final void run()
  {
    // This path has no track info, so every info field except title and description is blanked.
    // Unlike the TrackInfoLoadedCallback, prepareTrackInfoDialog runs before the fields are set.
    player.removeDialog(3);
    Audioplayer_1589545415_0d4a11f845.clearTrackInfoLookup(player);
    Audioplayer_1589545415_0d4a11f845.prepareTrackInfoDialog(player);
    player.trackInfoTitle = item.title;
    player.trackInfoArtist = "";
    player.trackInfoAlbum = "";
    player.trackInfoYear = "";
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.description;
    Audioplayer_1589545415_0d4a11f845.resetTrackInfoScroll(player);
    player.showingTrackInfo = true;
    player.showDialog(2);
  }
}
