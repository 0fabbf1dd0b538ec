/*
 * Track info callback that copies artist, album and year from the result into the player, takes
 * title and description from the item, and then shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
	final Audioplayer_1589554381_21c214ad3a player;
	final AudioItem item;

	TrackInfoLoadedCallback(Audioplayer_1589554381_21c214ad3a audioplayer, AudioItem audioitem) {
		player = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		player.removeDialog(3);
		player.clearPendingTrackInfo();
		player.trackTitle = item.title;
		// A null result leaves artist, album and year empty rather than keeping the previous
		// track's values.
		if (trackinfo != null) {
			player.trackArtist = trackinfo.artist;
			player.trackAlbum = trackinfo.album;
			player.trackYear = trackinfo.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackShoutcast = "";
		player.trackDescription = item.description;
		player.updateTrackInfoFields();
		player.showingTrackInfo = true;
		player.hideLoadingState();
		player.showDialog(2);
	}
}
