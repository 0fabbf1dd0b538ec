/*
 * Passes the result of a remote info load for one audio item to its owner. A successful load goes
 * to fetchTrackInfo together with that item; on error the returned HTML is stored in the owner
 * only for result codes -3 and -1.
 */
package com.ixlerel.dev397790.app740100;

/**
 * Callback for the track info download of an audio item.
 */
final class TrackInfoDownloadCallback implements RemoteInfoTask2.LoadCallback {

    final AudioItem item;
    final Audioplayer_1589552315_6c9b73299d owner;

    TrackInfoDownloadCallback(Audioplayer_1589552315_6c9b73299d _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void onLoaded(ListenerStats result) {
        owner.fetchTrackInfo(item, result);
    }

    @Override
    public final void onError(final String html, final int loadResult) {
        // Any other error code is ignored and lastBadHtml keeps its previous value.
        if (loadResult == -3 || loadResult == -1) {
            owner.lastBadHtml = html;
        }
    }

}
