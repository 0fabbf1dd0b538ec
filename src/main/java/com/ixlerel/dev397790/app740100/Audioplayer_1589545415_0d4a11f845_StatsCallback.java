/*
 * Routes the result of a RemoteInfoTask2 stats lookup for one item back to the owner. Loaded stats
 * go to showTrackInfo together with the item. An error with code -3 or -1 stores the URL in
 * lastBadHtml.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589545415_0d4a11f845_StatsCallback
  implements RemoteInfoTask2.LoadCallback
{
  final Audioplayer_1589545415_0d4a11f845 player;
  final AudioItem item;

  Audioplayer_1589545415_0d4a11f845_StatsCallback(Audioplayer_1589545415_0d4a11f845 owner, AudioItem item) {
      this.player = owner;
      this.item = item;
  }
  
  @Override
  public final void onLoaded(ListenerStats listenerStats)
  {
    player.showTrackInfo(item, listenerStats);
  }
  
  @Override
  public final void onError(String url, int code)
  {
    if ((code == -3) || (code == -1)) {
      player.lastBadHtml = url;
    }
  }
}
