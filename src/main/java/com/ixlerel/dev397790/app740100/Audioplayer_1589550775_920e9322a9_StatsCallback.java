/*
 * Relays the outcome of a remote stats fetch for one audio item. A loaded result goes, with that
 * item, to the player's showTrackInfo. onError only records the URL.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550775_920e9322a9_StatsCallback implements RemoteInfoTask2.LoadCallback {
    final Audioplayer_1589550775_920e9322a9 player;
    final AudioItem item;
    
    Audioplayer_1589550775_920e9322a9_StatsCallback(final Audioplayer_1589550775_920e9322a9 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onError(final String url, final int code) {
        // Only error codes -3 and -1 keep the stream URL in lastBadHtml. Other codes are
        // ignored.
        if (code == -3 || code == -1) {
            this.player.lastBadHtml = url;
        }
    }
    
    @Override
    public final void onLoaded(final ListenerStats loadResult) {
        // The third argument is always null on this path.
        this.player.showTrackInfo(this.item, loadResult, null);
    }
}
