/*
 * Posted runnable that closes the progress dialog with id 3 on the given activity and shows a long
 * toast saying the track info could not be loaded.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589552547_3225f8bfb0_TrackInfoErrorRunnable implements Runnable {
	Audioplayer_1589552547_3225f8bfb0_TrackInfoErrorRunnable(Audioplayer_1589552547_3225f8bfb0 activity) {
		this.activity = activity;
	}

	final Audioplayer_1589552547_3225f8bfb0 activity;

	@Override
	public final void run() {
		// 3: checking track info dialog
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
