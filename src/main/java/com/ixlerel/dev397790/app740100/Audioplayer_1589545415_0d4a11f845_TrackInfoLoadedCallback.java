/*
 * Fills the owner's track-info fields when a tag lookup for one AudioItem finishes, then opens
 * dialog 2. It first removes dialog 3 and clears the lookup state. Title and description come from
 * the item. Artist, album and year come from the TrackInfo, or are blank strings when the result
 * is null. The shoutcast field is always blanked, and the scroll offset is reset before the dialog
 * is shown.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589545415_0d4a11f845_TrackInfoLoadedCallback
  implements TrackInfoCallback
{
  final Audioplayer_1589545415_0d4a11f845 player;

  final AudioItem item;
  
  Audioplayer_1589545415_0d4a11f845_TrackInfoLoadedCallback(Audioplayer_1589545415_0d4a11f845 owner, AudioItem item) {
      this.player = owner;
      this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    player.removeDialog(3);
    Audioplayer_1589545415_0d4a11f845.clearTrackInfoLookup(player);
    player.trackInfoTitle = item.title;
    if (trackInfo != null)
    {
      player.trackInfoArtist = trackInfo.artist;
      player.trackInfoAlbum = trackInfo.album;
      player.trackInfoYear = trackInfo.year;
    }
    else
    {
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
    }
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.description;
    Audioplayer_1589545415_0d4a11f845.resetTrackInfoScroll(player);
    // The flag is set before prepareTrackInfoDialog and showDialog(2) run.
    player.showingTrackInfo = true;
    Audioplayer_1589545415_0d4a11f845.prepareTrackInfoDialog(player);
    player.showDialog(2);
  }
}
