/*
 * When run, it closes progress dialog 3 and shows a long toast that track info is unavailable. No
 * info fields change, and dialog 2 stays closed.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589551068_0aadb376d1_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1589551068_0aadb376d1 player;
	
	Audioplayer_1589551068_0aadb376d1_TrackInfoErrorRunnable(Audioplayer_1589551068_0aadb376d1 activity) {
		player = activity;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
