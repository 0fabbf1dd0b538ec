package com.ixlerel.dev397790.app740100;

/**
 * Hands the load result to the activity and keeps only some status messages.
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
    public final void onError(String s, int i) {
        // Only codes -3 and -1 keep the message in loadErrorMessage; other codes are dropped.
        if(i == -3 || i == -1)
            player.loadErrorMessage = s;
    }
}
