/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1589554381_21c214ad3a player;

	ShowTrackInfoErrorRunnable(Audioplayer_1589554381_21c214ad3a audioplayer) {
		player = audioplayer;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
