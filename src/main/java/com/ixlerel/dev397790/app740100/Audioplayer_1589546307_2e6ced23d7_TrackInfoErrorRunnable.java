/*
 * Run on the owner activity when a track-info lookup fails, it reports the failure with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and does not show the track-info dialog.
 */
final class Audioplayer_1589546307_2e6ced23d7_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589546307_2e6ced23d7 owner;

    Audioplayer_1589546307_2e6ced23d7_TrackInfoErrorRunnable(Audioplayer_1589546307_2e6ced23d7 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The owner activity serves as the Toast context.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
