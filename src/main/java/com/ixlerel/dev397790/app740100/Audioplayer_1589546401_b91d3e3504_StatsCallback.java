package com.ixlerel.dev397790.app740100;

/**
 * Stats download callback for one item. A success is passed to the outer player together with that
 * item.
 */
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
    public final void onError(String s, int i) {
        // Only statuses -3 and -1 keep the message in statsErrorMessage. All other statuses are
        // ignored.
        if (i == -3 || i == -1) {
            outer.statsErrorMessage = s;
        }
    }
}
