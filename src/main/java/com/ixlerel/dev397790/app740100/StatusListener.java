package com.ixlerel.dev397790.app740100;

/**
 * Told when the state of a cache entry changes.
 */
public interface StatusListener {
    void onStatusChanged(String uri, CacheItem.CacheState state);
}
