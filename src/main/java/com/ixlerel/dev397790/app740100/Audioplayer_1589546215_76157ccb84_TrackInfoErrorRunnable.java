/*
 * Failure step of a track-info lookup. Run on the owner activity, it drops dialog 3 and reports
 * that no info could be fetched, leaving the info dialog unopened.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589546215_76157ccb84_TrackInfoErrorRunnable
    implements Runnable {

	final Audioplayer_1589546215_76157ccb84 owner;
	
    Audioplayer_1589546215_76157ccb84_TrackInfoErrorRunnable(Audioplayer_1589546215_76157ccb84 audioplayer_1589546215_76157ccb84) {
        owner = audioplayer_1589546215_76157ccb84;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Removes dialog 3 and shows a long toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
