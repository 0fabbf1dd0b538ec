package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589545415_0d4a11f845$18
  implements Runnable
{
  final Audioplayer_1589545415_0d4a11f845 this$0;
  final AudioItem paramItem;
  
  Audioplayer_1589545415_0d4a11f845$18(Audioplayer_1589545415_0d4a11f845 owner, AudioItem item) {
      this.this$0 = owner;
      this.paramItem = item;
  }


  @Override
  public final void run()
  {
    // This path has no track info, so every info field except title and description is blanked.
    // Unlike $17, prepareTrackInfoDialog runs before the fields are filled in.
    this$0.removeDialog(3);
    Audioplayer_1589545415_0d4a11f845.clearTrackInfoLookup(this$0);
    Audioplayer_1589545415_0d4a11f845.prepareTrackInfoDialog(this$0);
    this$0.trackInfoTitle = paramItem.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = paramItem.description;
    Audioplayer_1589545415_0d4a11f845.resetTrackInfoScroll(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
