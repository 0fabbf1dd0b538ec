package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550600_7cde21cd2e_StatsCallback implements RemoteInfoTask2.LoadCallback {

			Audioplayer_1589550600_7cde21cd2e_StatsCallback(
					final Audioplayer_1589550600_7cde21cd2e activity,
					final AudioItem item) {
				this.outer = activity;
				this.item = item;
			}

			@Override
			public final void onError(
					String url, int code) {
				// Only status codes -3 and -1 store the url as the activity's lastBadHtml; other
				// codes are ignored.
				if (code == -3
					|| code == -1) {
					this.outer.lastBadHtml = url;
				}
			}

			@Override
			public final void onLoaded(ListenerStats result) {
				// Result handling goes to the activity, together with the item this callback was
				// built for.
				this.outer.showTrackInfoDialog(
						this.item, result);
			}

			final Audioplayer_1589550600_7cde21cd2e outer;
			final AudioItem item;
		}
