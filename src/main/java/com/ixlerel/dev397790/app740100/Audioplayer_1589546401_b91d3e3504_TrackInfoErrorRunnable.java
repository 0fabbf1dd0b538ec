/*
 * Runnable for a failed lookup: it removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info text, leaving the info fields as they were.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589546401_b91d3e3504_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589546401_b91d3e3504 outer;

    Audioplayer_1589546401_b91d3e3504_TrackInfoErrorRunnable(Audioplayer_1589546401_b91d3e3504 audioplayer) {
        outer = audioplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
