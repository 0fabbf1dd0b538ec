/*
 * Operations keyed by a track's source URI: starting or cancelling its download, looking up its
 * entry and cached state, and mapping it to cache paths.
 */
package com.ixlerel.dev397790.app740100;

/**
 * What the audio cache offers its clients.
 */
public interface AudioCacheApi {
    boolean downloadAudio(String fromUri);

    void cancelDownload(String fromUri);

    CacheItem getCacheItem(String fromUri);

    boolean hasItem(String fromUri);

    boolean isCached(String fromUri);

    String getCachePathFor(String fromUri);

    String getCacheUriFor(String toPath);
}
