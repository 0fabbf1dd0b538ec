/*
 * When run, it closes the progress dialog 3 and opens track info dialog 2, filled from the item
 * alone with no tag data.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589551068_0aadb376d1_EmptyTrackInfoRunnable implements Runnable {
	
	final Audioplayer_1589551068_0aadb376d1 player;
	final AudioItem item;
	
	Audioplayer_1589551068_0aadb376d1_EmptyTrackInfoRunnable(Audioplayer_1589551068_0aadb376d1 activity, AudioItem audioitem) {
		player = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1589551068_0aadb376d1.clearTrackInfoLookup(player);
		Audioplayer_1589551068_0aadb376d1.prepareTrackInfoDialog(player);
		player.trackInfoTitle = item.title;
		// The other fields are blanked so values from an earlier track do not show in dialog 2.
		player.trackInfoArtist =  "";
		player.trackInfoAlbum =  "";
		player.trackInfoYear =  "";
		player.trackInfoShoutcast = "";
		// The description is the one field taken from the item besides the title, so it still
		// shows without tag data.
		player.trackInfoDescription = item.description;
		Audioplayer_1589551068_0aadb376d1.resetTrackInfoScroll(player);
		// The flag is set just before showDialog(2), after every field is filled.
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
