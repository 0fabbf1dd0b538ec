package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries by track uri, at most maxItems of them. Files live in one cache directory and
 * an entry keeps only its file's name. When an entry beyond maxItems is added the oldest entry is
 * dropped and its cached file deleted. Entries are read by background tasks, so access is
 * synchronized.
 */
public class AudioCacheMap {

    public interface FileDeleteCallback {
        void onFileDeleted(String uri, String path, boolean deleted);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public StatusListener statusListener;
    public FileDeleteCallback deleteCallback;

    private final int maxItems;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int maxItems, FileDeleteCallback deleteCallback) {
        this.maxItems = maxItems;
        this.deleteCallback = deleteCallback;
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    public synchronized CacheItem getItem(String uri) {
        return items.get(uri);
    }

    public synchronized CacheItem.CacheState getState(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public void setState(String uri, CacheItem.CacheState state) {
        synchronized (this) {
            obtain(uri).state = state;
        }
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(uri, state);
        }
        trim();
    }

    /** Stores the playback position of the track. */
    public void setProgress(String uri, int progress) {
        synchronized (this) {
            obtain(uri).progress = progress;
        }
        trim();
    }

    public void setProgressAndState(String uri, int progress, CacheItem.CacheState state) {
        setProgress(uri, progress);
        setState(uri, state);
    }

    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached;
    }

    public void setCached(String uri, boolean cached) {
        synchronized (this) {
            obtain(uri).cached = cached;
        }
        trim();
    }

    /**
     * The file path of the entry for uri ("" when it names no file). Anything that is not a key
     * is taken for a file name inside the cache directory.
     */
    public synchronized String getPath(String uri) {
        CacheItem item = items.get(uri);
        String name = item != null ? item.fileName : uri;
        if (name == null || name.length() <= 0) {
            return "";
        }
        return getDirectory() + "/" + name;
    }

    public void setPath(String uri, String path) {
        synchronized (this) {
            obtain(uri).fileName = new File(path).getName();
        }
        trim();
    }

    /** A path in the cache directory for the file of uri that no other entry uses. */
    public synchronized String createPath(String uri) {
        String name = URLUtil.guessFileName(uri, null, null);
        String candidate = name;
        for (int i = 1; isFileNameUsed(uri, candidate); i++) {
            candidate = i + "_" + name;
        }
        return getDirectory() + "/" + candidate;
    }

    private boolean isFileNameUsed(String uri, String name) {
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (!entry.getKey().equals(uri) && name.equals(entry.getValue().fileName)) {
                return true;
            }
        }
        return false;
    }

    /** The cache directory, in the app's files on external storage ("" when there is none). */
    public String getDirectory() {
        Context context = AndromoApplication.getAppContext();
        File dir = context != null ? context.getExternalFilesDir("audio_cache") : null;
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /** The uri whose entry has the file at path, or null. */
    public synchronized String getUri(String path) {
        for (String uri : items.keySet()) {
            if (getPath(uri).equals(path)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Adds the entries of other, which are newer than ours: they replace ours, except that an
     * entry of ours with a cached file is not replaced by one without.
     */
    public void merge(AudioCacheMap other) {
        synchronized (this) {
            synchronized (other) {
                for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                    CacheItem mine = items.get(entry.getKey());
                    if (mine == null || !mine.cached || entry.getValue().cached) {
                        items.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        trim();
    }

    private CacheItem obtain(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /** Drops the oldest entries beyond maxItems, deleting their cached files. */
    private void trim() {
        while (true) {
            String uri;
            String path = null;
            synchronized (this) {
                if (items.size() <= maxItems) {
                    return;
                }
                Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
                Map.Entry<String, CacheItem> eldest = it.next();
                uri = eldest.getKey();
                CacheItem item = eldest.getValue();
                if (item.cached && item.fileName != null && item.fileName.length() > 0) {
                    path = getDirectory() + "/" + item.fileName;
                }
                it.remove();
            }
            if (path != null) {
                boolean deleted = new File(path).delete();
                FileDeleteCallback callback = deleteCallback;
                if (callback != null) {
                    callback.onFileDeleted(uri, path, deleted);
                }
            }
        }
    }

    /** The entries as JSON, for the cache file. */
    synchronized JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            JSONObject json = new JSONObject();
            json.put("uri", entry.getKey());
            json.put("state", item.state.name());
            json.put("cached", item.cached);
            json.put("fileName", item.fileName);
            json.put("progress", item.progress);
            array.put(json);
        }
        return new JSONObject().put("items", array);
    }

    /** A map with the entries of a cache file's JSON. */
    static AudioCacheMap fromJson(JSONObject json, int maxItems) throws JSONException {
        AudioCacheMap map = new AudioCacheMap(maxItems, null);
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            CacheItem item = map.obtain(entry.getString("uri"));
            item.state = CacheItem.CacheState.valueOf(entry.getString("state"));
            item.cached = entry.getBoolean("cached");
            item.fileName = entry.optString("fileName", null);
            item.progress = entry.getInt("progress");
        }
        return map;
    }
}
