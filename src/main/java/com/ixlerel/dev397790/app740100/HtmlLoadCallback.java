package com.ixlerel.dev397790.app740100;

/**
 * Hands the load result to the activity and keeps the URL only for some error codes.
 */
final class HtmlLoadCallback implements RemoteInfoTask2.LoadCallback {
    final AudioItem item;
    final Audioplayer_1589545622_3b266e8bc0 player;
    
    HtmlLoadCallback(Audioplayer_1589545622_3b266e8bc0 audioplayer_1589545622_3b266e8bc0, AudioItem audioitem) {
        player = audioplayer_1589545622_3b266e8bc0;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ListenerStats loadresult) {
        player.startTrackInfo(item, loadresult);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 keep the URL in lastBadHtml; other codes are dropped.
        if(code == -3 || code == -1)
            player.lastBadHtml = url;
    }
}
