/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * player as the context.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589545622_3b266e8bc0 player;
    
    TrackInfoErrorRunnable(Audioplayer_1589545622_3b266e8bc0 audioplayer_1589545622_3b266e8bc0) {
        player = audioplayer_1589545622_3b266e8bc0;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
