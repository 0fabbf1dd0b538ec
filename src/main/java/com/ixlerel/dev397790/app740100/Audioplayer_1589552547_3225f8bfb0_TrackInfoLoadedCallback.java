/*
 * Track info callback that closes progress dialog 3 and opens track info dialog 2 for one item.
 * Title and description come from the item, and artist, album and year come from the loaded
 * TrackInfo.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552547_3225f8bfb0_TrackInfoLoadedCallback implements TrackInfoCallback {
	Audioplayer_1589552547_3225f8bfb0_TrackInfoLoadedCallback(Audioplayer_1589552547_3225f8bfb0 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	final Audioplayer_1589552547_3225f8bfb0 activity;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// 3: checking track info dialog
		activity.removeDialog(3);

		activity.resetTrackInfo();

		activity.trackInfoTitle = this.item.title;

		// A null result still opens the dialog, with the three metadata fields set to empty
		// strings rather than left null.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = this.item.description;

		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.prepareTrackInfoDialog();
		// 2: track info dialog
		activity.showDialog(2);
	}
}
