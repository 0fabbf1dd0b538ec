/*
 * Bridges a remote listener-stats request to the owner: a loaded result starts the track-info step
 * for the item, and error code -3 or -1 keeps the returned HTML in lastBadHtml while other codes
 * are ignored.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoLoadCallback
  implements RemoteInfoTask2.LoadCallback
{
  final Audioplayer_1589546070_0c46939d81 owner;
  final AudioItem item;

  TrackInfoLoadCallback(Audioplayer_1589546070_0c46939d81 owner, AudioItem item) {
    this.owner = owner;
    this.item = item; }

  @Override
  public final void onLoaded(ListenerStats result) {
    this.owner.startTrackInfo(this.item, result);
  }

  @Override
  public final void onError(String html, int errorCode)
  {
    if ((errorCode == -3) || (errorCode == -1))
      this.owner.lastBadHtml = html;
  }
}
