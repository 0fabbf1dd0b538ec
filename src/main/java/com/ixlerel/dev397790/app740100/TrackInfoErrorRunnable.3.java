package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1589552315_6c9b73299d owner;

    /**
     * Runnable for reporting that TrackInfo could not be loaded.
     * @param _owner Container Activity.
     */
    TrackInfoErrorRunnable(Audioplayer_1589552315_6c9b73299d _owner) {
        owner = _owner;
    }

    /**
     * Only removes dialog 3 and shows a toast. The track info fields and showingTrackInfo keep
     * their previous values.
     */
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }

}
