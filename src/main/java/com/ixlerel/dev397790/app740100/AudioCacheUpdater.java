package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Records a finished download in a cache other than the current one (SET_DOWNLOADED): the entry
 * KEY becomes cached and DOWNLOADED with the file PATH, and the cache is saved to its file. Reports
 * SAVED (echoing KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT) or ERROR (KEY). Runs in the foreground,
 * as it is started with startForegroundService.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.buildNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.ixlerel.dev397790.app740100.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.PATH");
        Intent reply;
        try {
            // A cache still held in memory is updated there too, so a later save keeps the entry.
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                map = getFileStreamPath(filename).exists() ? AudioCacheLoader.read(this, filename)
                        : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            }
            map.setPath(key, path);
            map.setCached(key, true);
            map.setState(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.write(this, filename, map);

            reply = new Intent("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.SAVED");
            reply.putExtra("com.ixlerel.dev397790.app740100.extra.PATH", path);
            reply.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
                    intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false));
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT");
            reply.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", autoPlayIntent);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            reply = new Intent("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.ixlerel.dev397790.app740100.extra.KEY", key);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
