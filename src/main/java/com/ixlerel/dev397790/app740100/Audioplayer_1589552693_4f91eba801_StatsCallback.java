package com.ixlerel.dev397790.app740100;

/**
 * Download callback bound to one player and one item, both fixed at construction.
 */
final class Audioplayer_1589552693_4f91eba801_StatsCallback implements RemoteInfoTask2.LoadCallback {
  final Audioplayer_1589552693_4f91eba801 player;
  final AudioItem item;
  
  Audioplayer_1589552693_4f91eba801_StatsCallback(Audioplayer_1589552693_4f91eba801 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }


  @Override
  public final void onError( String url, int code ) {
    // Only these codes keep the stream URL.
    if ( code == -3 || code == -1 ) {
      // Any other code leaves the previously kept URL in place.
      player.lastBadHtml = url;
    }
  }

  @Override
  public final void onLoaded( ListenerStats stats ) {
		// Shows the dialog for the item captured at construction, not the one playing now.
		player.showTrackInfoDialog( item, stats );
	}
}
