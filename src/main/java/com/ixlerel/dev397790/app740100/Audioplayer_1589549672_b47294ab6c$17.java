package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549672_b47294ab6c$17 implements TrackInfoCallback {
	Audioplayer_1589549672_b47294ab6c$17(Audioplayer_1589549672_b47294ab6c activity,
										 AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	final Audioplayer_1589549672_b47294ab6c outer;

	final AudioItem item;

	/**
	 * Null info still leads to dialog 2, with artist, album and genre blank. The title and URL
	 * always come from the item.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		outer.infoTitle = item.title;
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		outer.formatTrackInfo();
		outer.infoLoaded = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
