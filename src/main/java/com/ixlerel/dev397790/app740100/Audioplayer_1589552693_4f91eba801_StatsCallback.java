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
  public final void onError( String html, int status ) {
    // Only these status codes keep the retrieved text.
    if ( status == -3 || status == -1 ) {
      // Any other status leaves the previously fetched text in place.
      player.lastFetchedHtml = html;
    }
  }

  @Override
  public final void onLoaded( ListenerStats stats ) {
		// Shows the dialog for the item captured at construction, not the one playing now.
		player.showTrackInfoDialog( item, stats );
	}
}
