package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552547_3225f8bfb0_StatsCallback implements RemoteInfoTask2.LoadCallback {
	Audioplayer_1589552547_3225f8bfb0_StatsCallback(Audioplayer_1589552547_3225f8bfb0 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	final Audioplayer_1589552547_3225f8bfb0 activity;
	final AudioItem item;

	@Override
	public final void onLoaded(ListenerStats stats) {
		activity.showTrackInfoDialog(this.item, stats);
	}

	@Override
	public final void onError(String url, int code) {
		// Only error codes -3 and -1 keep the URL in lastBadHtml; other errors are dropped
		// without feedback.
		if (code == -3 || code == -1) {
			activity.lastBadHtml = url;
		}
	}
}
