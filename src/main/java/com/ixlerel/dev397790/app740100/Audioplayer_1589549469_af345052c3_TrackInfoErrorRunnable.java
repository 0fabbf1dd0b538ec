/*
 * Runnable for a failed lookup: it removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info text, leaving the info fields untouched.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589549469_af345052c3_TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1589549469_af345052c3 player;

    Audioplayer_1589549469_af345052c3_TrackInfoErrorRunnable(Audioplayer_1589549469_af345052c3 activity) {
        player = activity;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
