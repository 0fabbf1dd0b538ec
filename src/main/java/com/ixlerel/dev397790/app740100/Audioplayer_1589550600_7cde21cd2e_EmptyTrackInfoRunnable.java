package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550600_7cde21cd2e_EmptyTrackInfoRunnable implements Runnable {

			Audioplayer_1589550600_7cde21cd2e_EmptyTrackInfoRunnable(
					final Audioplayer_1589550600_7cde21cd2e activity,
					final AudioItem item) {
				this.outer = activity;
				this.item = item;
			}

			@Override
			public final void run() {
				// This leaves the same fields as the callback with null info: empty text, and url
				// and type from the item. Here prepareTrackInfoDialog runs before the fields are set.
				this.outer.removeDialog(3);
				Audioplayer_1589550600_7cde21cd2e.clearTrackInfoLookup(this.outer);
				Audioplayer_1589550600_7cde21cd2e.prepareTrackInfoDialog(this.outer);
				this.outer.trackUrl = this.item.uri;
				this.outer.trackTitle = "";
				this.outer.trackArtist = "";
				this.outer.trackAlbum = "";
				this.outer.trackDescription = "";
				this.outer.trackType = this.item.type;
				Audioplayer_1589550600_7cde21cd2e.resetTrackInfoScroll(this.outer);
				this.outer.trackInfoReady = true;
				this.outer.showDialog(2);
			}

			final Audioplayer_1589550600_7cde21cd2e outer;
			final AudioItem item;
		}
