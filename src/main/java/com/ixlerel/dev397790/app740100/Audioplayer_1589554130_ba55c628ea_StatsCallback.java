/*
 * Passes the result of a RemoteInfoTask2 listener-stats lookup for one AudioItem back to the
 * player that started it. A successful load hands the same item and the stats to startTrackInfo,
 * and an error may record the failing URL in the player's lastBadHtml field.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589554130_ba55c628ea_StatsCallback implements RemoteInfoTask2.LoadCallback {
    final com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea player;
    final AudioItem item;

    Audioplayer_1589554130_ba55c628ea_StatsCallback(com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea audioplayer_1589554130_ba55c628ea, AudioItem audioitem)
    {
        player = audioplayer_1589554130_ba55c628ea;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ListenerStats result)
    {
        player.startTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int code)
    {
        // Only status codes -3 and -1 store the URL. Any other code is ignored.
        if (code == -3 || code == -1)
            player.lastBadHtml = url;
    }
}
