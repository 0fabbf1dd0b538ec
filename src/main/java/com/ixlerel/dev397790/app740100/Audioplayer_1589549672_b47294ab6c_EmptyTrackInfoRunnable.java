/*
 * Runnable that closes dialog 3, cancels the info request and opens dialog 2 for an item, showing
 * only its title and description with every other field blank.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589549672_b47294ab6c_EmptyTrackInfoRunnable implements Runnable {
	Audioplayer_1589549672_b47294ab6c_EmptyTrackInfoRunnable(Audioplayer_1589549672_b47294ab6c activity,
										 AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	final Audioplayer_1589549672_b47294ab6c outer;

	final AudioItem item;

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		// The dialog is prepared before the fields are assigned here, which is the reverse of the
		// loaded callback.
		outer.prepareTrackInfoDialog();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.formatTrackInfo();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
