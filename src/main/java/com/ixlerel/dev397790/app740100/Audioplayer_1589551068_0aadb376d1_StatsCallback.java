/*
 * Stats callback for one item: a successful load passes the item and its ListenerStats to the
 * player's showTrackInfo, and error codes -3 or -1 store the failing URL in lastBadHtml.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589551068_0aadb376d1_StatsCallback implements RemoteInfoTask2.LoadCallback {
	final Audioplayer_1589551068_0aadb376d1 player;
	final AudioItem item;
	
	Audioplayer_1589551068_0aadb376d1_StatsCallback(Audioplayer_1589551068_0aadb376d1 activity, AudioItem audioitem) {
		player = activity;
		item = audioitem;
	}

	@Override
	public final void onLoaded(ListenerStats listenerstats) {
		player.showTrackInfo(item, listenerstats);
	}

	@Override
	public final void onError(String url, int code) {
		if(code == -3 || code == -1) {
			player.lastBadHtml = url;
		}
	}
}
