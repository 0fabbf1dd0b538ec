/*
 * Reports a failed track-info lookup on the player by closing its dialog 3 and showing a long
 * toast, without touching any track-info field or opening dialog 2.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589550775_920e9322a9_TrackInfoErrorRunnable implements Runnable {
    /**
     * The player whose dialog is closed; it also serves as the toast's context.
     */
    final Audioplayer_1589550775_920e9322a9 player;
    
    Audioplayer_1589550775_920e9322a9_TrackInfoErrorRunnable(final Audioplayer_1589550775_920e9322a9 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
