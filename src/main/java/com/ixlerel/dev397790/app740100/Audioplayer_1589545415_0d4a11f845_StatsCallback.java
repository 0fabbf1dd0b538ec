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
  public final void onLoaded(ListenerStats paramLoadResult)
  {
    player.showTrackInfo(item, paramLoadResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only error codes -3 and -1 store the string in lastBadHtml. Any other code is dropped
    // without effect.
    if ((paramInt == -3) || (paramInt == -1)) {
      player.lastBadHtml = paramString;
    }
  }
}
