/*
 * Hands a RemoteInfoTask2 result back to the player for the one item given at construction. Loaded
 * stats go to startTrackInfo, and errors go to the player's lastBadHtml.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552239_4543442b20_StatsCallback implements RemoteInfoTask2.LoadCallback
{
    final Audioplayer_1589552239_4543442b20 player;
    final AudioItem item;
    
    Audioplayer_1589552239_4543442b20_StatsCallback(final Audioplayer_1589552239_4543442b20 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final ListenerStats loadResult) {
        // The item passed on is the stored one, not taken from the result, so the stats stay tied
        // to the item that started the lookup.
        this.player.startTrackInfo(this.item, loadResult);
    }
    
    @Override
    public final void onError(final String url, final int code) {
        // Only codes -3 and -1 replace lastBadHtml with the given URL. All other codes are
        // ignored here.
        if (code == -3 || code == -1) {
            this.player.lastBadHtml = url;
        }
    }
}
