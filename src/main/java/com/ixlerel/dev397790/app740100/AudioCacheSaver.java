package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the map AudioCacheService holds under a file name to the app's private file of that
 * name, then reports SAVED or ERROR with FILENAME. Runs in the foreground, as it is started with
 * startForegroundService.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, buildNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
        String result = "SAVED";
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                throw new IOException("No cache named " + filename);
            }
            write(this, filename, map);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent reply = new Intent("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /** Saves map in the private file filename. */
    static void write(Context context, String filename, AudioCacheMap map) throws IOException, JSONException {
        byte[] bytes = map.toJson().toString().getBytes("UTF-8");
        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** The notification of the cache services working in the foreground. */
    static Notification buildNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .build();
    }
}
