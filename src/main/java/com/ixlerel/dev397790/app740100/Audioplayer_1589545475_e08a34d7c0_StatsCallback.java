package com.ixlerel.dev397790.app740100;

/**
 * Callback that applies the loaded listener stats to an audio item.
 *
 */
final class Audioplayer_1589545475_e08a34d7c0_StatsCallback implements RemoteInfoTask2.LoadCallback {
    /**
     * @param listenerStats the listener stats which were loaded
     */
    @Override
    public final void onLoaded(ListenerStats listenerStats) {
        // Stats are applied to the item captured when this callback was created.
        Audioplayer_1589545475_e08a34d7c0.applyListenerStats(this.owner, this.item, listenerStats);
    }
    /**
     * @param url the stream URL whose stats lookup failed
     */
    @Override
    public final void onError(String url, int code) {
    	// Only error types -3 and -1 keep the URL.
    	if (code == -3 || code == -1) {
    		// The owner keeps only the last matching URL. Other error types leave lastBadHtml
    		// unchanged.
    		this.owner.lastBadHtml = url;
    	}
    }

    Audioplayer_1589545475_e08a34d7c0_StatsCallback(Audioplayer_1589545475_e08a34d7c0 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
	final Audioplayer_1589545475_e08a34d7c0 owner;
	final AudioItem item;
}
