package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549672_b47294ab6c_TrackInfoLoadedCallback implements TrackInfoCallback {
	Audioplayer_1589549672_b47294ab6c_TrackInfoLoadedCallback(Audioplayer_1589549672_b47294ab6c activity,
										 AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	final Audioplayer_1589549672_b47294ab6c outer;

	final AudioItem item;

	/**
	 * Null info still leads to dialog 2, with artist, album and year blank. The title and
	 * description always come from the item.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		outer.trackInfoTitle = item.title;
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.formatTrackInfo();
		outer.showingTrackInfo = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
