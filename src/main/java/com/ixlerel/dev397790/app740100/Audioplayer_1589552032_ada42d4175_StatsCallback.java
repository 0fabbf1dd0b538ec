/*
 * Receives a RemoteInfoTask2 load result for one AudioItem and passes a successful result to the
 * activity's showTrackInfo.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552032_ada42d4175_StatsCallback implements RemoteInfoTask2.LoadCallback {
    final Audioplayer_1589552032_ada42d4175 activity;
    final AudioItem item;

    Audioplayer_1589552032_ada42d4175_StatsCallback(Audioplayer_1589552032_ada42d4175 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ListenerStats stats) {
        this.activity.showTrackInfo(this.item, stats);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 store the url in lastBadHtml; any other error code does nothing.
        if (((-3) == code) || ((-1) == code)) {
            this.activity.lastBadHtml = url;
        }
    }
}
