package com.ixlerel.dev397790.app740100;

import android.os.AsyncTask;

/**
 * The track-info lookup a player keeps while it runs (stream stats or tags), so that it can be
 * cancelled when the progress dialog is dismissed or the activity goes away.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
