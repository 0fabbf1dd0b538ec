/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589550665_158f73d620 audioplayer;
    
    TrackInfoErrorRunnable(Audioplayer_1589550665_158f73d620 audioplayer) {
        this.audioplayer = audioplayer;
    }
    
    @Override public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
