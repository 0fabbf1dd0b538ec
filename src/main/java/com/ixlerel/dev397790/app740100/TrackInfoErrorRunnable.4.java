/*
 * Runnable that removes the player's dialog 3 and shows a toast saying that track info could not
 * be fetched.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589554306_bb8c9bfffa player;

    TrackInfoErrorRunnable(final Audioplayer_1589554306_bb8c9bfffa audioplayer_1589554306_bb8c9bfffa) {
        super();
        this.player = audioplayer_1589554306_bb8c9bfffa;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
