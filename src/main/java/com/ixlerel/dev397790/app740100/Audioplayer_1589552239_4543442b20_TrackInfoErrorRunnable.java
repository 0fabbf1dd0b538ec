/*
 * Posted runnable that closes the progress dialog with id 3 on the given player activity and shows
 * a long toast saying the track info could not be loaded.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589552239_4543442b20_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1589552239_4543442b20 player;
    
    Audioplayer_1589552239_4543442b20_TrackInfoErrorRunnable(final Audioplayer_1589552239_4543442b20 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
