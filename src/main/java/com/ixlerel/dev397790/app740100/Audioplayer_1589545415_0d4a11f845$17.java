package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589545415_0d4a11f845$17
  implements TrackInfoCallback
{
  final Audioplayer_1589545415_0d4a11f845 this$0;

  final AudioItem paramItem;
  
  Audioplayer_1589545415_0d4a11f845$17(Audioplayer_1589545415_0d4a11f845 owner, AudioItem item) {
      this.this$0 = owner;
      this.paramItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    Audioplayer_1589545415_0d4a11f845.clearTrackInfoLookup(this$0);
    this$0.trackInfoTitle = paramItem.title;
    if (paramTrackInfo != null)
    {
      this$0.trackInfoArtist = paramTrackInfo.artist;
      this$0.trackInfoAlbum = paramTrackInfo.album;
      this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      // Empty strings replace any values from the previously shown item when no track info is
      // returned.
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = paramItem.description;
    Audioplayer_1589545415_0d4a11f845.resetTrackInfoScroll(this$0);
    // The flag is set before prepareTrackInfoDialog and showDialog(2) run.
    this$0.showingTrackInfo = true;
    Audioplayer_1589545415_0d4a11f845.prepareTrackInfoDialog(this$0);
    this$0.showDialog(2);
  }
}
