/*
 * Removes managed dialog 3 from the given activity and shows the unable_to_get_track_info string
 * as a long toast on it.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589550600_7cde21cd2e_TrackInfoErrorRunnable implements Runnable {

			Audioplayer_1589550600_7cde21cd2e_TrackInfoErrorRunnable(
					final Audioplayer_1589550600_7cde21cd2e atvty) {
				this.outer = atvty;
			}

			@Override
			public final void run() {
				this.outer.removeDialog(3);
				Toast.makeText(this.outer,
						R.string.unable_to_get_track_info,
						Toast.LENGTH_LONG).show();
			}

			final Audioplayer_1589550600_7cde21cd2e outer;
		}
