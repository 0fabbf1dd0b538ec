/*
 * Holds only the activity, set at construction, so run needs no lookup result. The activity also
 * serves as the Context for the long toast.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows the error as a toast.
 */
final class Audioplayer_1589553798_2e1f438da0_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1589553798_2e1f438da0 activity;

    Audioplayer_1589553798_2e1f438da0_TrackInfoErrorRunnable(Audioplayer_1589553798_2e1f438da0 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
