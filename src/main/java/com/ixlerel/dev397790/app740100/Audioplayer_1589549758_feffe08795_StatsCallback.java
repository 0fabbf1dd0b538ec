/*
 * Receives the outcome of a listener-stats load for one audio item. A successful load passes the
 * stats, together with that item, to the player's startTrackInfo. An error may instead record the
 * failing URL on the player.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549758_feffe08795_StatsCallback implements RemoteInfoTask2.LoadCallback {

    final Audioplayer_1589549758_feffe08795 audioplayer;

    final AudioItem item;

    Audioplayer_1589549758_feffe08795_StatsCallback(Audioplayer_1589549758_feffe08795 anAudioplayer, AudioItem anItem) {
        this.audioplayer = anAudioplayer;
        this.item = anItem;
    }

    @Override
    public final void onLoaded(ListenerStats listenerStats) {
        audioplayer.startTrackInfo(item, listenerStats);
    }

    @Override
    public final void onError(String url, int code) {
        // Only these two error types record the URL; any other code leaves lastBadHtml
        // unchanged.
        if (code == -3 || code == -1) {
            audioplayer.lastBadHtml = url;
        }
    }
}
