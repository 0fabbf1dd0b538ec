package com.ixlerel.dev397790.app740100;

import android.os.Environment;

/**
 * When the audio cache may keep files and download.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    /** True when the storage holding the cache directory is mounted and writable. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when queued downloads may be started again now. */
    public static boolean canDownload() {
        return true;
    }
}
