/*
 * Load callback tied to one AudioItem: a loaded ListenerStats is passed with that item to the
 * outer startTrackInfo, and an error only stores the failing URL in lastBadHtml under the codes
 * checked below, without touching any dialog.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546401_b91d3e3504_StatsCallback implements RemoteInfoTask2.LoadCallback {
    final Audioplayer_1589546401_b91d3e3504 outer;
    final AudioItem item;

    Audioplayer_1589546401_b91d3e3504_StatsCallback(Audioplayer_1589546401_b91d3e3504 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ListenerStats liststats) {
        outer.startTrackInfo(item, liststats);
    }

    @Override
    public final void onError(String url, int code) {
        // Only statuses -3 and -1 keep the URL in lastBadHtml. All other statuses are
        // ignored.
        if (code == -3 || code == -1) {
            outer.lastBadHtml = url;
        }
    }
}
