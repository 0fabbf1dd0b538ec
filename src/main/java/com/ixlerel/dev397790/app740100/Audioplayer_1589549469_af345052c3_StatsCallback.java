/*
 * Load callback tied to one AudioItem: loaded ListenerStats go with that item to showTrackInfo,
 * and an error only stores the URL in lastBadHtml for the accepted codes and does nothing else.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549469_af345052c3_StatsCallback implements RemoteInfoTask2.LoadCallback {

    final Audioplayer_1589549469_af345052c3 player;

    final AudioItem item;

    Audioplayer_1589549469_af345052c3_StatsCallback(Audioplayer_1589549469_af345052c3 activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ListenerStats result) {
        player.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 record the URL. Other codes keep the previous value.
        if (code == -3 || code == -1) {
            player.lastBadHtml = url;
        }
    }
}
