/*
 * Fills the player's track-info fields from the item alone, without any fetched result, then
 * builds the HTML and replaces dialog 3 with dialog 2. The image fetch starts before the fields
 * are set.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552693_4f91eba801_EmptyTrackInfoRunnable implements Runnable {
  
  final Audioplayer_1589552693_4f91eba801 player;
  final AudioItem item;
  
  Audioplayer_1589552693_4f91eba801_EmptyTrackInfoRunnable(Audioplayer_1589552693_4f91eba801 player, AudioItem item){
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {  
     
  player.removeDialog(3); 
  player.clearTrackInfoHtml();
  player.fetchTrackImage();
     
   player.trackInfoTitle = item.title;
   // Artist, album, year and shoutcast are blanked so they don't keep an earlier track's values.
   player.trackInfoArtist = "";
   player.trackInfoAlbum = "";
   player.trackInfoYear = "";
   player.trackInfoShoutcast = "";
   player.trackInfoDescription = item.description;
   
   
   player.buildTrackInfoHtml();
   player.showingTrackInfo = true;
   player.showDialog( 2 );
  }


}
