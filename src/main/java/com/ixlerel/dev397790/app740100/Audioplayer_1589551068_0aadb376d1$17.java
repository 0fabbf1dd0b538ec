package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589551068_0aadb376d1$17 implements TrackInfoCallback {
	final Audioplayer_1589551068_0aadb376d1 this$0;
	final AudioItem val$item;

	Audioplayer_1589551068_0aadb376d1$17(Audioplayer_1589551068_0aadb376d1 activity,
			AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before the fields are filled. Dialog 2, shown last, reads them.
		this$0.removeDialog(3);
		Audioplayer_1589551068_0aadb376d1.clearTrackInfoLookup(this$0);
		this$0.trackInfoTitle = val$item.title;
		// With no track info, artist, album and year are blanked so values from an earlier track
		// do not show.
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		// The Shoutcast field is always cleared for an item.
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1589551068_0aadb376d1.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1589551068_0aadb376d1.prepareTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}
