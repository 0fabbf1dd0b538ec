/*
 * Callback for a listener-stats lookup on one audio item. A result goes with that item to the
 * owner's showTrackInfo, and two failure codes record the URL on the owner.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546307_2e6ced23d7_StatsCallback implements RemoteInfoTask2.LoadCallback {
    final Audioplayer_1589546307_2e6ced23d7 owner;
    final AudioItem item;

    Audioplayer_1589546307_2e6ced23d7_StatsCallback(Audioplayer_1589546307_2e6ced23d7 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(ListenerStats result) {
        this.owner.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String url, int code) {
        // The URL is stored only for codes -3 and -1. Other codes are ignored.
        if (code == -3 || code == -1) {
            this.owner.lastBadHtml = url;
        }
    }
}
