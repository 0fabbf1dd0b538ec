/*
 * Adapts RemoteInfoTask2 load results for the player. A successful load is passed to
 * showTrackInfoDialog together with the item, with no third argument. Certain error codes store
 * the failed URL in player.lastBadHtml.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoHtmlCallback implements RemoteInfoTask2.LoadCallback {
    final Audioplayer_1589554306_bb8c9bfffa player;
    final AudioItem item;

    TrackInfoHtmlCallback(final Audioplayer_1589554306_bb8c9bfffa audioplayer_1589554306_bb8c9bfffa, final AudioItem item) {
        super();
        this.player = audioplayer_1589554306_bb8c9bfffa;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ListenerStats loadResult) {
        this.player.showTrackInfoDialog(item, loadResult, null);
    }

    @Override
    public final void onError(final String url, final int code) {
        // Only statuses -3 and -1 record the URL in lastBadHtml. All other status codes are
        // ignored.
        if (code == -3 || code == -1) {
            this.player.lastBadHtml = url;
        }
    }
}
