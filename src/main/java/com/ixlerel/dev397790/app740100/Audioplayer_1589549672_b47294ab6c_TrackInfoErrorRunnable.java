/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 * No other player state changes.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589549672_b47294ab6c_TrackInfoErrorRunnable implements Runnable {
	Audioplayer_1589549672_b47294ab6c_TrackInfoErrorRunnable(Audioplayer_1589549672_b47294ab6c activity) {
		this.outer = activity;
	}

	final Audioplayer_1589549672_b47294ab6c outer;

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
