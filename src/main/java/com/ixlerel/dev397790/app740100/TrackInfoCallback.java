package com.ixlerel.dev397790.app740100;

/**
 * Receives the tags read by {@link AssetInfoTask}, on the main thread.
 */
public interface TrackInfoCallback {

    /** @param info the tags, or null when the source could not be read */
    void onTrackInfo(TrackInfo info);
}
