/*
 * A Runnable for a failed track-info lookup. It drops the player's progress dialog 3 and shows a
 * long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589554130_ba55c628ea_TrackInfoErrorRunnable implements Runnable {
    final com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea player;

    Audioplayer_1589554130_ba55c628ea_TrackInfoErrorRunnable(com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea audioplayer_1589554130_ba55c628ea)
    {
        player = audioplayer_1589554130_ba55c628ea;
    }

    /**
     * Removes dialog 3 and shows a toast. The info fields are left unchanged.
     */
    @Override
    public final void run()
    {
        player.removeDialog(3);
        // The player itself is the Context passed to the toast.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
