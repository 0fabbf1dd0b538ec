/*
 * Track info callback for one item. It closes dialog 3, calls the player's clearTrackInfoLookup,
 * and fills the trackInfo fields from the item's title and description and the result's artist,
 * album and year. It then resets the scroll, sets showingTrackInfo and opens dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589551068_0aadb376d1_TrackInfoLoadedCallback implements TrackInfoCallback {
	final Audioplayer_1589551068_0aadb376d1 player;
	final AudioItem item;

	Audioplayer_1589551068_0aadb376d1_TrackInfoLoadedCallback(Audioplayer_1589551068_0aadb376d1 activity,
			AudioItem audioitem) {
		player = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		player.removeDialog(3);
		Audioplayer_1589551068_0aadb376d1.clearTrackInfoLookup(player);
		player.trackInfoTitle = item.title;
		// A null result gives empty strings for the three tag fields; the shoutcast field is
		// cleared either way.
		if (trackinfo != null) {
			player.trackInfoArtist = trackinfo.artist;
			player.trackInfoAlbum = trackinfo.album;
			player.trackInfoYear = trackinfo.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1589551068_0aadb376d1.resetTrackInfoScroll(player);
		player.showingTrackInfo = true;
		Audioplayer_1589551068_0aadb376d1.prepareTrackInfoDialog(player);
		player.showDialog(2);
	}
}
