package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589551068_0aadb376d1$18 implements Runnable {
	
	final Audioplayer_1589551068_0aadb376d1 this$0;
	final AudioItem val$item;
	
	Audioplayer_1589551068_0aadb376d1$18(Audioplayer_1589551068_0aadb376d1 activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1589551068_0aadb376d1.clearTrackInfoLookup(this$0);
		Audioplayer_1589551068_0aadb376d1.prepareTrackInfoDialog(this$0);
		this$0.trackInfoTitle = val$item.title;
		// The other fields are blanked so values from an earlier track do not show in dialog 2.
		this$0.trackInfoArtist =  "";
		this$0.trackInfoAlbum =  "";
		this$0.trackInfoYear =  "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Audioplayer_1589551068_0aadb376d1.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
