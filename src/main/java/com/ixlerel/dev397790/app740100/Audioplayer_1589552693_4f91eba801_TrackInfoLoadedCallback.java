/*
 * Copies a track-info result into the player's fields, together with the item's title and
 * description. It then builds the HTML, marks track info as showing, starts the image fetch and
 * shows dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552693_4f91eba801_TrackInfoLoadedCallback implements TrackInfoCallback {
  
  final Audioplayer_1589552693_4f91eba801 player;
  final AudioItem item;
  
   Audioplayer_1589552693_4f91eba801_TrackInfoLoadedCallback(Audioplayer_1589552693_4f91eba801 player, AudioItem item)
   {
     this.player = player;
     this.item = item;
   }

  @Override
  public final void onTrackInfo( TrackInfo result ) {
    player.removeDialog(3);
    player.clearTrackInfoHtml();
    
    player.trackInfoTitle = item.title;
      
    // A null result still opens the dialog, with blank artist, album and year.
    if ( result == null ) {
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
    } else {
      player.trackInfoArtist = result.artist;
      player.trackInfoAlbum = result.album;
      player.trackInfoYear = result.year;
    }
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.description;
    
    player.buildTrackInfoHtml();
    player.showingTrackInfo = true;
    
    player.fetchTrackImage();
    
    player.showDialog( 2 );
    
  }
}
