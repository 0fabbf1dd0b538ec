/*
 * Runnable that fills the player's track fields from the item alone, blanking artist, album, year
 * and shoutcast, then shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1589554381_21c214ad3a player;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1589554381_21c214ad3a audioplayer, AudioItem audioitem) {
		player = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearPendingTrackInfo();
		player.hideLoadingState();
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		// The fields are pushed to the views before showDialog, so the dialog opens with the new
		// values.
		player.updateTrackInfoFields();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
