/*
 * Passes a listener-stats load result back to the activity: on success it shows the item's track
 * info with the stats and a null third argument, and on error it may record the failing URL.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589553798_2e1f438da0_StatsCallback implements RemoteInfoTask2.LoadCallback {
    final Audioplayer_1589553798_2e1f438da0 activity;
    final AudioItem item;

    Audioplayer_1589553798_2e1f438da0_StatsCallback(Audioplayer_1589553798_2e1f438da0 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(ListenerStats loadResult) {
        this.activity.showTrackInfo(this.item, loadResult, null);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 store the URL; any other code leaves the earlier lastBadHtml
        // unchanged.
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = url;
        }
    }
}
