/*
 * Callback for a RemoteInfoTask2 lookup that opens the track info dialog for one item when stats
 * arrive.
 */
package com.ixlerel.dev397790.app740100;

final class DownloadListener implements RemoteInfoTask2.LoadCallback {
	final Audioplayer_1589554381_21c214ad3a player;
	final AudioItem item;

	DownloadListener(Audioplayer_1589554381_21c214ad3a player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(ListenerStats stats) {
		// Passes the received stats along with the item this listener was created for.
		player.showTrackInfoDialog(item, stats);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only ERROR_NO_STATS and ERROR_NO_PAGE keep the stream URL. Other failures are ignored.
		if (errorCode == RemoteInfoTask2.ERROR_NO_STATS || errorCode == RemoteInfoTask2.ERROR_NO_PAGE) {
			player.lastBadHtml = url;
		}
	}
}
