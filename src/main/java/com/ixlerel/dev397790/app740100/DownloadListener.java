package com.ixlerel.dev397790.app740100;

/**
 * Callback from the stats download for one item. On success it shows that item's track info
 * dialog.
 */
final class DownloadListener implements RemoteInfoTask2.LoadCallback {
	final Audioplayer_1589554381_21c214ad3a player;
	final AudioItem item;

	DownloadListener(Audioplayer_1589554381_21c214ad3a audioplayer, AudioItem audioitem) {
		player = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onLoaded(ListenerStats liststats) {
		player.showTrackInfoDialog(item, liststats);
	}

	@Override
	public final void onError(String response, int errorCode) {
		// Only error codes -3 and -1 keep the response text. Other failures are ignored.
		if (errorCode == -3 || errorCode == -1) {
			player.lastBadHtml = response;
		}
	}
}
