/*
 * Takes the result of a listener-stats lookup for one audio item and hands it, with that item, to
 * the owning player's loadTrackInfo. On two failure codes it records the URL on the owner instead.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546215_76157ccb84_StatsCallback
    implements RemoteInfoTask2.LoadCallback {
	
	final AudioItem item;
	final Audioplayer_1589546215_76157ccb84 owner;
	
    Audioplayer_1589546215_76157ccb84_StatsCallback(Audioplayer_1589546215_76157ccb84 audioplayer_1589546215_76157ccb84, AudioItem audioitem) {
        owner = audioplayer_1589546215_76157ccb84;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ListenerStats results) {
        // Both values come from final fields set at construction, so the item passed on is the one
        // the lookup was started for.
        final Audioplayer_1589546215_76157ccb84 act = owner; final AudioItem ai = item;
        act.loadTrackInfo(ai, results);
    }

    @Override
    public final void onError(String url, final int code) {
        // Only codes -3 and -1 store the URL. Any other failure code leaves the owner's
        // lastBadHtml as it was.
        if (code == -3 || code == -1)
            owner.lastBadHtml = url;
    }
}
