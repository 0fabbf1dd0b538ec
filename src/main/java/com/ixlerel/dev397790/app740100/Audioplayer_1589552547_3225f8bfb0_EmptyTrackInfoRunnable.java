/*
 * Posted runnable that swaps the progress dialog with id 3 for the track info dialog with id 2.
 * The dialog is filled only from the item's own title and description, and the artist, album, year
 * and listener-stats fields are set empty.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552547_3225f8bfb0_EmptyTrackInfoRunnable implements Runnable {
	Audioplayer_1589552547_3225f8bfb0_EmptyTrackInfoRunnable(Audioplayer_1589552547_3225f8bfb0 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	final Audioplayer_1589552547_3225f8bfb0 activity;
	final AudioItem item;

	@Override
	public final void run() {
		// 3: checking track info dialog
		activity.removeDialog(3);

		activity.resetTrackInfo();

		activity.prepareTrackInfoDialog();

		activity.trackInfoTitle = this.item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = this.item.description;

		// Runs after all six fields are assigned, so the views show this item's values.
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		// 2: track info dialog
		activity.showDialog(2);
	}
}
