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
     * @param title
     */
    @Override
    public final void onError(String title, int errorType) {
    	// Only error types -3 and -1 keep the title.
    	if (errorType == -3 || errorType == -1) {
    		// The owner keeps only the last matching title. Other error types leave failedTitle
    		// unchanged.
    		this.owner.lastBadHtml = title;
    	}
    }

    Audioplayer_1589545475_e08a34d7c0_StatsCallback(Audioplayer_1589545475_e08a34d7c0 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
	final Audioplayer_1589545475_e08a34d7c0 owner;
	final AudioItem item;
}
