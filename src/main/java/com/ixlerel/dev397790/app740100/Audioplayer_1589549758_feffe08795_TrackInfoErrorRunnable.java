/*
 * Runnable that closes dialog 3 on the player it holds and then shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589549758_feffe08795_TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1589549758_feffe08795 audioplayer;

    Audioplayer_1589549758_feffe08795_TrackInfoErrorRunnable(Audioplayer_1589549758_feffe08795 anAudioplayer) {
        this.audioplayer = anAudioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
