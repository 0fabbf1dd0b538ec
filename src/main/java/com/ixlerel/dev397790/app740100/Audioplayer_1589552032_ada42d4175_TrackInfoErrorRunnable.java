/*
 * Runnable that closes dialog 3 on the activity and then shows a long toast saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589552032_ada42d4175_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589552032_ada42d4175 activity;

    Audioplayer_1589552032_ada42d4175_TrackInfoErrorRunnable(Audioplayer_1589552032_ada42d4175 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Dialog 3 is also the one the empty-info fallback removes before it shows dialog 2.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
