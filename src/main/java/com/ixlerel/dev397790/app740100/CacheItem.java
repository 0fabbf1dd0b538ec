package com.ixlerel.dev397790.app740100;

/**
 * One entry of an AudioCacheMap: the state of a track, whether its file is kept in the cache, the
 * file's name inside the cache directory and the stored playback position.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    public CacheState state = CacheState.NONE;
    public boolean cached;
    public String fileName;
    int progress;

    /** An entry that names no file and has no state. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
