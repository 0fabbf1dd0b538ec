/*
 * Stats callback tied to one AudioItem: onLoaded hands the stats and item to prepareTrackInfo, and
 * onError stores the URL in lastBadHtml only for codes -3 and -1.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549672_b47294ab6c_StatsCallback implements RemoteInfoTask2.LoadCallback {
	Audioplayer_1589549672_b47294ab6c_StatsCallback(Audioplayer_1589549672_b47294ab6c activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	final Audioplayer_1589549672_b47294ab6c outer;

	final AudioItem item;

	@Override
	public final void onLoaded(ListenerStats listenerStats) {
		outer.prepareTrackInfo(item, listenerStats);
	}

	@Override
	public final void onError(String url, int code) {
		if (code == -3 || code == -1) {
			outer.lastBadHtml = url;
		}
	}
}
