package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

/**
 * Reports that the track info could not be loaded.
 *    
 */
final class Audioplayer_1589545475_e08a34d7c0_TrackInfoErrorRunnable implements Runnable {
	/**
	 * Just show a toast.
	 */
	@Override
	public final void run() {
		final Audioplayer_1589545475_e08a34d7c0 owner = this.owner;
		// Dialog 3 is closed and only a toast is shown. No info dialog is opened on this path.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	Audioplayer_1589545475_e08a34d7c0_TrackInfoErrorRunnable(Audioplayer_1589545475_e08a34d7c0 owner) {
		this.owner = owner;
	}
	final Audioplayer_1589545475_e08a34d7c0 owner;
}
