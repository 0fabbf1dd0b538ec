/*
 * As an IntentService, it handles each request on its worker thread, one after another.
 * onHandleIntent checks that the named private file exists, parses it with read and stores the map
 * through AudioCacheService.putCache. It always ends with a local broadcast whose action suffix
 * names the outcome.
 */
package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a cache file from the app's private files into an AudioCacheMap, stores it in
 * AudioCacheService's table under the file's name and then reports LOADED, FILE_NOT_FOUND or
 * ERROR, echoing FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
        String result;
        try {
            // A missing file is not an error: it reports FILE_NOT_FOUND and leaves the service's
            // table unchanged.
            if (getFileStreamPath(filename).exists()) {
                AudioCacheService.putCache(filename, read(this, filename));
                result = "LOADED";
            } else {
                result = "FILE_NOT_FOUND";
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The outcome is part of the action, for example ...broadcast.LOADED, so receivers can
        // filter each result separately.
        Intent reply = new Intent("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", filename);
        // MERGE_AND_DELETE is only passed through to receivers, defaulting to false.
        reply.putExtra("com.ixlerel.dev397790.app740100.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /** The map saved in the private file filename. */
    static AudioCacheMap read(Context context, String filename) throws IOException, JSONException {
        File file = context.getFileStreamPath(filename);
        StringBuilder text = new StringBuilder();
        // Decoded as UTF-8, matching the encoding AudioCacheSaver.write uses.
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        // The item limit comes from the service, not from the file. fromJson does not trim, so a
        // file holding more entries keeps them all until the next change to the map trims it.
        return AudioCacheMap.fromJson(new JSONObject(text.toString()), AudioCacheService.getDefaultCacheSize());
    }
}
