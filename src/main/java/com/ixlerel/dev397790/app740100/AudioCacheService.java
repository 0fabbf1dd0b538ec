/*
 * Keeps the current map of audio items, keyed by source URI, and runs downloading, loading and
 * saving through helper services started by intent and answered by local broadcasts. Callers reach
 * it through the AudioCacheApi binder or through action intents sent to onStartCommand. A download
 * request starts FileDownloader. A load goes to AudioCacheLoader, a save to AudioCacheSaver, and a
 * download that finished for a cache that is no longer current goes to AudioCacheUpdater. Four
 * inner receivers turn the helpers' results into changes to the current map, AudioCache.*
 * rebroadcasts and updates to an active-download counter; the foreground notification is dropped
 * and a save is started when that counter reaches zero. A static map shared across instances holds
 * cache maps by file name, and the cache counts as changed while lastChangeTime is later than
 * lastSaveTime.
 */
package com.ixlerel.dev397790.app740100;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works as both a started and a bound service. onStartCommand dispatches action intents, and
 * onBind hands out a ServiceBinder that wraps this instance for AudioCacheApi calls. All four
 * receivers mutate the same fields as the API methods.
 */
public class AudioCacheService extends Service implements AudioCacheApi
{
    // Housekeeping
    // ------------

    // Saved caches
    private static Map<String,AudioCacheMap> caches;

    // Save a cache
    public static void putCache(String aFilename, AudioCacheMap aCache)
    {
        // Null or empty names are ignored, and a null cache removes the name, so putCache(name,
        // null) forgets that name. The static store is created on the first put, so a getCache
        // call made before any put finds no store and returns null.
        if (aFilename == null || aFilename.length() <= 0)  return;

        if (caches == null)
        {
            // ConcurrentHashMap rejects null keys and values; the name check above and the null
            // branch below keep both out. The store is static, so it outlives a destroyed service
            // instance for as long as the process lives.
            caches = new ConcurrentHashMap<String, AudioCacheMap>();
        }

        if (caches == null)  return;

        if (aCache != null)
        {
            // Replaces any map stored earlier under the same name; the earlier map is no longer
            // reachable through the store.
            caches.put(aFilename, aCache);
        }
        else
        {
            caches.remove(aFilename);
        }
    }

    // Returns a saved cache
    public static AudioCacheMap getCache(String aFilename)
    {
        // Returns null for an empty name, when nothing has been stored yet, or when the name is
        // unknown. switchToCache takes null to mean that the map must be created and loaded from
        // disk.
        if (aFilename == null || aFilename.length() <= 0)  return null;

        if (caches != null)
        {
            return caches.get(aFilename);
        }
        return null;
    }

    // Marks a file as not found
    private static void markNotFound(Context aContext, String aFilename)
    {
        // Writes one flag per file name into the private "AudioCacheService" preferences.
        // mergeAndDeleteCache reads the flag and starts no loader for a name that carries it, and
        // nothing in this class removes it.
        if (aFilename == null || aFilename.length() <= 0)  return;
        SharedPreferences prefs = aContext.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // The key is the file name with a prefix; for the name "a.cache" the key is
                // "notfound_a.cache".
                editor.putBoolean("notfound_" + aFilename, true);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in mergeAndDeleteCache already sees the flag.
                editor.apply();
            }
        }
    }

    // Saves the cache in the background
    private String savingFilename;  // File name of the cache to save
    private void startSaving(String aFilename, AudioCacheMap aCache)
    {
        // A request is dropped when the name is empty or the map is null. It is also dropped while
        // a save of the same name is running: savingFilename stays set until
        // AudioCacheSaverReceiver gets SAVED, CANCELLED or ERROR for it.
        if (aFilename == null || aFilename.length() <= 0)  return;
        if (aCache == null)  return;
        if (aFilename.equals(savingFilename))  return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The intent carries only the file name and not the map, so the map is stored in the
        // static store under that name before the saver starts.
        putCache(aFilename, aCache);
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", aFilename);
        savingFilename = aFilename;
        // ContextCompat picks startForegroundService on Android O and later and startService below
        // that.
        ContextCompat.startForegroundService(this, intent);
    }

    // Loads a different cache
    private void switchToCache(String aFilename, boolean aMerge)
    {
        // When no map is stored under the name, an empty map is made current and stored at once,
        // so API calls never see a null map, and a load is requested. The loader's LOADED
        // broadcast for the same name comes back through AudioCacheLoaderReceiver, which calls
        // this method again with merge set.
        AudioCacheMap map = getCache(aFilename);
        if (map == null)
        {
            // Every map this service creates is built with getDefaultCacheSize() and
            // deleteCallback, so deletions become broadcasts from the start.
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
            cacheMap.statusListener = statusCallback;
            putCache(aFilename, cacheMap);
            loadCache(aFilename);
        }
        else
        {
            // A stored map may come from elsewhere, or may have been detached by onDestroy, so
            // this service's callbacks are attached again before the map becomes current.
            map.deleteCallback = deleteCallback;
            map.statusListener = statusCallback;
            // The outgoing map is passed to merge only when merging was asked for and the stored
            // map is a different object. When the two are the same object, nothing is merged.
            if (aMerge && cacheMap != null && map != cacheMap)
            {
                map.merge(cacheMap);
            }
            cacheMap = map;
        }
        // This is set last. download() and cancelDownload() attach currentFilename to their
        // intents, and FileDownloaderReceiver compares against it to decide whether a result
        // belongs to the current cache.
        currentFilename = aFilename;
    }

    // Saves the cache only if it changed
    private void saveCacheIfChanged()
    {
        // Called when the last active download ends and from onDestroy. When the cache has not
        // changed, nothing is started.
        boolean isDirty = isCacheDirty();
        if (isDirty)
        {
            startSaving(currentFilename, cacheMap);
        }
    }

    // Broadcast an ALREADY_IN_CACHE event
    private void broadcastAlreadyInCache(String aFromUrl, String aToPath)
    {
        // Sent instead of DOWNLOADED when download() finds the file already on disk, with the same
        // FROM_URI and TO_PATH extras, so listeners can handle both the same way.
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.ALREADY_IN_CACHE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", aFromUrl);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH", aToPath);
        localBroadcastManager.sendBroadcast(i);
    }

    // True if the cache needs to be saved
    private boolean isCacheDirty()
    {
        // Both times start at 0, so a new service counts as unchanged. For example, a status
        // change at 1000 ms with the last save at 900 ms is dirty; after a SAVED report at 1200 ms
        // it is clean again until the next change.
        return lastChangeTime > lastSaveTime;
    }

    // Returns the default cache size
    static int getDefaultCacheSize()
    {
        // Every AudioCacheMap built by this service gets this value as its size argument.
        return 1024;
    }

    // Returns the notification builder
    private NotificationCompat.Builder getNotificationBuilder()
    {
        // The builder is created once and reused, and later setContentText and setProgress calls
        // change this shared builder. The "audio_cache" channel it names is created in onCreate on
        // Android O and later.
        if (notificationBuilder == null)
        {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    // Starts the foreground notification
    private void startForegroundNotification(Notification aNotification)
    {
        // Each call adds one to the counter that the receivers take away from. Because every call
        // uses the same notification id, startForeground replaces the one notification instead of
        // adding another.
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, aNotification);
    }

    // Turns file deletions into broadcasts
    private AudioCacheMap.FileDeleteCallback deleteCallback = new AudioCacheMap.FileDeleteCallback()
    {
        @Override
        public final void onFileDeleted(String aUri, String aPath, boolean aDeleted)
        {
            // Maps report each file removal here. A successful deletion becomes a DELETED
            // broadcast; a failed one becomes an ERROR broadcast whose message names the path.
            if (aDeleted)
            {
                broadcastDeleted(aUri, aPath);
            }
            else
            {
                String errInfo = getString(R.string.unable_to_delete_file, aPath);
                broadcastErrorFor(aUri, errInfo);
            }
        }
    };

    /**
     * Field initializers run in source order, and deleteCallback is declared above this line, so
     * it is already set when this map is built. onCreate replaces the map only when it is null or
     * AudioCacheMap.EMPTY.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);  // The current cache

    private StatusListener statusListener;  // A listener for status changes, default is null

    /**
     * Set by statusCallback and by the loader receiver after a load or merge. isCacheDirty
     * compares it with lastSaveTime, which only a SAVED report from the saver updates.
     */
    private long lastChangeTime;  // Time of the last change made to the cache
    private long lastSaveTime;  // Time when the cache was last saved
    /**
     * Assigned in onCreate. Every broadcast helper uses it, so none of them can run before
     * onCreate.
     */
    LocalBroadcastManager localBroadcastManager;  // Broadcast manager used to send local broadcasts
    /**
     * Counts downloads that have been started and not yet finished, cancelled or failed. It never
     * goes below 0, because each receiver clamps it at 0 before dropping the foreground state.
     */
    private int activeDownloads;  // Number of active downloads
    private NotificationCompat.Builder notificationBuilder;  // The notification builder

    // Records status changes, broadcasts them and forwards them to the listener
    private StatusListener statusCallback = new StatusListener()
    {
        @Override
        public final void onStatusChanged(String aUri, CacheItem.CacheState aState)
        {
            // Every state change in the current map marks the cache as changed and sends
            // STATUS_CHANGE. Only after that does it reach the optional listener, so listeners see
            // the change after the broadcast has gone out.
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(aUri, aState);
            if (statusListener != null)
            {
                statusListener.onStatusChanged(aUri, aState);
            }
        }
    };

    /**
     * The four receivers are created and registered in onCreate only while null, so they are
     * registered once; onDestroy unregisters each one and sets it back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;  // Receives all broadcasts coming from the file downloaders
    private AudioCacheSaverReceiver saverReceiver;  // Receives all broadcasts coming from the cache saver
    private AudioCacheLoaderReceiver loaderReceiver;  // Receives all broadcasts coming from the cache loader
    private AudioCacheUpdaterReceiver updaterReceiver;  // Receives all broadcasts coming from the cache updater
    private NotificationManager notificationManager;  // Gives access to notifications

    /**
     * An empty string means no named cache has been chosen yet. switchCache treats that case as
     * the first switch and merges the unnamed map into the named one.
     */
    private String currentFilename = "";  // File name of the current cache
    /**
     * Holds the name of the load in progress so a second request for the same name is ignored.
     * onCreate sets it to "", and the loader receiver sets it back to "" when that name is done.
     */
    private String loadingFilename;  // File name of the file being loaded
    /**
     * Holds a name whose load waits for the running save to finish. The saver receiver loads it
     * after SAVED, CANCELLED or ERROR and then clears it.
     */
    private String pendingFilename = "";  // File name of the pending cache (not loaded yet)

    /**
     * Created when first needed and set back to null when it becomes empty, so null means that no
     * download is pending.
     */
    private Set<String> pendingDownloads;  // Pending downloads

    // Adds a URL to the pending downloads list
    private void addPendingDownload(String aUri)
    {
        if (pendingDownloads == null)
        {
            // Adding a URI that is already present does nothing, so a URI added by download() and
            // again by the DOWNLOADING broadcast is held once.
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(aUri);
    }

    // True if a download of the URL is pending
    final boolean isPending(String aUri)
    {
        // Returns false for a null URI or when there is no set, so callers need no null checks.
        return pendingDownloads != null && aUri != null && pendingDownloads.contains(aUri);
    }

    // Load a different cache
    final void loadCache(String aFilename)
    {
        // Empty names and a repeat of the load in progress are ignored. loadingFilename is
        // recorded before startService, and the loader receiver clears it when that name
        // completes.
        if (aFilename == null || aFilename.length() <= 0)  return;
        if (aFilename.equals(loadingFilename))  return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", aFilename);
        loadingFilename = aFilename;
        // The loader is started as an ordinary service; the saver and updater are started as
        // foreground services.
        startService(intent);
        // Once a name is loaded, it is no longer pending, so the saver receiver will not request
        // it a second time.
        if (aFilename.equals(pendingFilename))
        {
            pendingFilename = "";
        }
    }

    // Sets the progression of an item
    public final void setItemProgress(String aUri, int aProgress)
    {
        // Passes the call to the current map. After onDestroy sets cacheMap to null, the call does
        // nothing.
        if (cacheMap != null)
        {
            cacheMap.setProgress(aUri, aProgress);
        }
    }

    // Sets the progression of an item along with its status
    public final void setItemProgressWithStatus(String aUri, int aProgress, CacheItem.CacheState aState)
    {
        if (cacheMap != null)
        {
            // Sets progress and state in one map call; a state change reaches statusCallback and
            // marks the cache as changed.
            cacheMap.setProgressAndState(aUri, aProgress, aState);
        }
    }

    // Sets the status of an item
    public final void setItemStatus(String aUri, CacheItem.CacheState aState)
    {
        if (cacheMap != null)
        {
            cacheMap.setState(aUri, aState);
        }
    }

    // Broadcast an DOWNLOADED event
    final void broadcastDownloaded(String aFromUrl, String aToPath)
    {
        // Called by the downloader receiver for the current cache and by the updater receiver when
        // another cache has recorded the file.
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.DOWNLOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", aFromUrl);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH", aToPath);
        localBroadcastManager.sendBroadcast(i);
    }

    // Sets the cached flag of an item
    public final void setItemFlag(String aUri, boolean aCached)
    {
        if (cacheMap != null)
        {
            // Changes only the cached flag; the file on disk is not touched.
            cacheMap.setCached(aUri, aCached);
        }
    }

    // Downloads a file into the cache
    public final boolean download(String aFromUrl, boolean aOverwrite, boolean aAutoplay, PendingIntent aAutoplayIntent)
    {
        // A URI whose download is already pending returns true at once, so repeated requests start
        // no second downloader and add nothing to the counter.
        if (isPending(aFromUrl))  return true;

        // Returns false for an empty URL or after onDestroy has set cacheMap to null.
        if (cacheMap == null || aFromUrl == null || aFromUrl.length() <= 0)  return false;
        // Without overwrite, an item marked as cached whose file still exists is set to READY and
        // answered with ALREADY_IN_CACHE. An item marked as cached whose file is gone falls
        // through and is downloaded again.
        if (!aOverwrite && cacheMap.isCached(aFromUrl))
        {
            String cachePath = cacheMap.getPath(aFromUrl);
            File cacheFile = new File(cachePath);
            if (cacheFile.exists())
            {
                cacheMap.setState(aFromUrl, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(aFromUrl, cachePath);
                return true;
            }
        }

        // This check runs before the notification and the counter, so a download that cannot start
        // leaves the counter unchanged.
        if (!CacheSettings.isAvailable())     {
            return false;
        }

        // Adds one to activeDownloads and shows the empty-text foreground notification; the
        // matching subtraction happens in a receiver when the download ends.
        startForegroundNotification(getNotificationBuilder().setContentText("").build());

        // QUEUED passes through statusCallback, which marks the cache as changed and sends
        // STATUS_CHANGE.
        cacheMap.setState(aFromUrl, CacheItem.CacheState.QUEUED);

        File dir = new File(cacheMap.getDirectory());
        // The result of mkdirs is ignored; it returns false when the directory already exists.
        dir.mkdirs();

        // The new path is stored in the map before the intent is built, so the TO_PATH extra below
        // is read back from the map.
        String toPath = cacheMap.createPath(aFromUrl);
        cacheMap.setPath(aFromUrl, toPath);

        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", aFromUrl);
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH", cacheMap.getPath(aFromUrl));
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", aAutoplay);
        // The name of the cache that is current now travels with the request. A result that
        // arrives after a switch is recognised as belonging to another cache and is recorded
        // through AudioCacheUpdater.
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUDIO_CACHE_FILENAME", currentFilename);
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.TIMESTAMP", System.currentTimeMillis());
        if (aAutoplayIntent != null)
        {
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", aAutoplayIntent);
        }
        intent.putExtra("com.ixlerel.dev397790.app740100.extra.OVERWRITE", false);
        ArrayList<String> list = new ArrayList<>();
        list.add("text/html");
        intent.putStringArrayListExtra("com.ixlerel.dev397790.app740100.extra.UNACCEPTABLE_MIME_TYPES", list);
        startService(intent);
        // The URI is added after startService. The DOWNLOADING broadcast adds it again, which has
        // no effect because the set holds each URI once.
        addPendingDownload(aFromUrl);
        return true;
    }

    // Returns the cache directory
    public final String getCachePath()
    {
        // Returns "" once cacheMap is null, so callers get a string and never null.
        if (cacheMap != null)
        {
            return cacheMap.getDirectory();
        }
        return "";
    }

    /**
     * Looks up the stored file path for a source URL in the current map; returns "" once cacheMap
     * is null.
     */
    @Override
    public final String getCachePathFor(String aFromUrl)
    {
        if (cacheMap != null)
        {
            return cacheMap.getPath(aFromUrl);
        }
        return "";
    }

    /**
     * The reverse lookup, from a stored path back to its source URI; returns "" once cacheMap is
     * null.
     */
    @Override
    public final String getCacheUriFor(String aToPath)
    {
        if (cacheMap != null)
        {
            return cacheMap.getUri(aToPath);
        }
        return "";
    }

    // Broadcast a DELETED event
    final void broadcastDeleted(String aFromUrl, String aToPath)
    {
        // Sent by deleteCallback and by deleteCache once a file has actually been removed.
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.DELETED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", aFromUrl);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH", aToPath);
        localBroadcastManager.sendBroadcast(i);
    }

    // Broadcast an ERROR event
    final void broadcastError()
    {
        // Carries FILE as an empty string and no ERROR_MESSAGE, unlike broadcastErrorFor, which
        // fills in both.
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FILE", "");
        localBroadcastManager.sendBroadcast(i);
    }

    // Load and merge a cache with the current cache, then delete the loaded cache
    public final void mergeAndDeleteCache(String aFilename)
    {
        if (aFilename.length() <= 0)  return;

        SharedPreferences prefs;
        boolean notFound = false;
        // Looks up the flag that markNotFound writes after an earlier merge of this name, or after
        // the loader reported the file missing in merge mode.
        if (aFilename != null && aFilename.length() > 0)
        {
            prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (prefs != null)
            {
                notFound = prefs.getBoolean("notfound_" + aFilename, false);
            }
        }

        // A flagged name or the current name starts no loader. Otherwise the loader is asked to
        // load the file with MERGE_AND_DELETE, and its LOADED broadcast makes the loader receiver
        // merge the map, delete the file and flag the name.
        if (!notFound && !aFilename.equals(currentFilename))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", aFilename);
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.MERGE_AND_DELETE", true);
            startService(intent);
        }
    }

    // Broadcast an ERROR event with a message
    final void broadcastErrorFor(String aUri, String aErrorMessage)
    {
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE", aErrorMessage);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FILE", aUri);
        localBroadcastManager.sendBroadcast(i);
    }

    // Switch to a different cache
    public final void switchCache(String aFilename)
    {
        // Switching to the current name does nothing. When a named cache is current, it is stored
        // and saved and the switch happens without merging. When the current map has no name yet,
        // its items are merged into the map already stored under the new name. When cacheMap is
        // null, the switch happens without merging.
        if (aFilename.length() <= 0)  return;

        if (cacheMap != null)
        {
            if (aFilename.equals(currentFilename))
            {
                return;
            }
            else if (currentFilename != null && currentFilename.length() > 0)
            {
                // The outgoing map is stored under its name before the save, so a later switch
                // back finds it without loading from disk.
                putCache(currentFilename, cacheMap);
                // The save of the old name starts before currentFilename changes, because
                // saveCache always passes whatever map is current at the moment of the call.
                saveCache(currentFilename);
            }
            else
            {
                // Passes merge=true; merging takes place only when a map is already stored under
                // the new name (see switchToCache).
                switchToCache(aFilename, true);
                return;
            }
        }

        switchToCache(aFilename, false);
    }

    // Service lifecycle
    // -----------------

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId)
    {
        // The action is read without a null check. START and SET_ITEM do nothing beyond keeping
        // the service started.
        String action = aIntent.getAction();
        if (action.equals("com.ixlerel.dev397790.app740100.AudioCache.action.START"))
        {
        }
        else if (action.equals("com.ixlerel.dev397790.app740100.AudioCache.action.SAVE_CACHE"))
        {
            String filename = aIntent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
            // A missing name falls back to the current one. When both are empty, the name stays
            // empty and startSaving ignores the request.
            if (filename == null || filename.length() == 0)
            {
                if (currentFilename != null && currentFilename.length() > 0)
                {
                    filename = currentFilename;
                }
            }
            // With ONLY_IF_CHANGED set, an unchanged cache is not saved; without it, the save is
            // always started.
            boolean onlyIfChanged = aIntent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.ONLY_IF_CHANGED", false);
            boolean save = true;
            if (onlyIfChanged)
            {
                save = isCacheDirty();
            }
            if (save)
            {
                saveCache(filename);
            }
        }
        else if (action.equals("com.ixlerel.dev397790.app740100.AudioCache.action.LOAD_CACHE"))
        {
            // Uses the same fallback to the current name as SAVE_CACHE; an empty result is ignored
            // by loadCache.
            String filename = aIntent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
            if (filename == null || filename.length() == 0)
            {
                if (currentFilename != null && currentFilename.length() > 0)
                {
                    filename = currentFilename;
                }
            }
            loadCache(filename);
        }
        else if (action.equals("com.ixlerel.dev397790.app740100.AudioCache.action.SET_ITEM"))
        {
        }
        else if (action.equals("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD"))
        {
            String fromUrl = aIntent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
            boolean overwrite = aIntent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.OVERWRITE", false);
            boolean autoPlay = aIntent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
            // The optional PendingIntent is passed through to FileDownloader and later fired when
            // the download completes.
            PendingIntent autoPlayIntent = aIntent.getParcelableExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT");
            download(fromUrl, overwrite, autoPlay, autoPlayIntent);
        }
        // This is a separate if rather than another else-if, but an intent has only one action, so
        // at most one branch runs.
        if (action.equals("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE"))
        {
            String fromUrl = aIntent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
            deleteCache(fromUrl);
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until another intent arrives.
        return START_NOT_STICKY;
    }

    // Returns a binder giving clients access to the service
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder that wraps this instance.
        return new ServiceBinder<>(this);
    }

    // Allows clients to rebind later
    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind rather than onBind when clients bind again
        // after all have unbound.
        return true;
    }

    // Called on initialization
    @Override
    public void onCreate()
    {
        // Sets up the broadcast manager, the notification channel, the current map and the four
        // receivers; every broadcast and notification later relies on these being in place.
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android O on, notifications need a channel. This one has low importance, no badge,
        // lights or vibration, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer normally supplies a map; this replaces a missing map or the shared
        // EMPTY placeholder so item calls have a map of their own to change.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY)
        {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
        }
        // The constructor above already receives deleteCallback; the status callback is attached
        // separately here.
        cacheMap.statusListener = statusCallback;

        // Each filter includes CATEGORY_DEFAULT, because a broadcast that carries a category only
        // matches a filter listing that category.
        if (downloaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
            {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Reset at registration so that a null name never stands as a save in progress.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // Set to "" here so that loadCache's equals check and the receiver's comparisons
                // work from the start.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
            {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    // Called on destruction
    @Override
    public void onDestroy()
    {
        // The receivers are unregistered first, so no helper result can reach the map while it is
        // being torn down.
        if (downloaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Must run before cacheMap is set to null, because the save uses the current map and
        // currentFilename.
        saveCacheIfChanged();
        if (cacheMap != null)
        {
            // The static store may still hold this map. Clearing its callbacks stops later changes
            // from calling into a destroyed service.
            cacheMap.statusListener = null;
            cacheMap.deleteCallback = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    // Called when the task is removed
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    // Called if low of memory is detected
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }


    // Interface implementation
    // ------------------------

    @Override
    public final boolean downloadAudio(String aFromUrl)
    {
        // A plain download: no overwrite, no autoplay and no PendingIntent.
        return download(aFromUrl, false, false, null);
    }

    @Override
    public final void cancelDownload(String aFromUri)
    {
        // Only QUEUED or DOWNLOADING items are cancelled. The state becomes CANCELLED when
        // FileDownloader's CANCELLED broadcast arrives, not here.
        if (cacheMap != null && aFromUri != null && aFromUri.length() > 0)
        {
            CacheItem.CacheState state = cacheMap.getState(aFromUri);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING)
            {
                Intent intent = new Intent("com.ixlerel.dev397790.app740100.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", aFromUri);
                intent.putExtra("com.ixlerel.dev397790.app740100.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Returns true when the item is marked as cached and the cache settings report available, even
     * when the path is empty. Deletion of an existing file finishes later, so true means the
     * request was taken, not that the file is gone.
     */
    public final boolean deleteCache(String aFromUri)
    {
        if (cacheMap != null && aFromUri != null && aFromUri.length() > 0)
        {
            if (CacheSettings.isAvailable())
            {
                if (cacheMap.isCached(aFromUri))
                {
                    String toPath = cacheMap.getPath(aFromUri);
                    if (toPath != null && toPath.length() > 0)
                    {
                        File file = new File(toPath);
                        // An existing file is removed by a FileDeleteTask, and its result arrives
                        // through the callback.
                        if (file.exists())
                        {
                            String[] params = { toPath };
                            new FileDeleteTask(new FileDeleteTask.ResultCallback()
                            {
                                @Override
                                public final void onResult(boolean aDeleted)
                                {
                                    // On success the cached flag is cleared, the item is set to
                                    // READY and DELETED is sent; on failure an ERROR names the
                                    // path.
                                    if (aDeleted)
                                    {
                                        cacheMap.setCached(aFromUri, false);
                                        cacheMap.setState(aFromUri, CacheItem.CacheState.READY);
                                        broadcastDeleted(aFromUri, toPath);
                                    }
                                    else
                                    {
                                        String errInfo = getString(R.string.unable_to_delete_file, toPath);
                                        broadcastErrorFor(aFromUri, errInfo);
                                    }
                                }
                            }).execute(params);
                        }
                        else
                        {
                            // The file is already gone, so only the map is corrected, at once and
                            // without a DELETED broadcast.
                            cacheMap.setCached(aFromUri, false);
                            cacheMap.setState(aFromUri, CacheItem.CacheState.READY);
                        }
                    }

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final CacheItem getCacheItem(String aFromUri)
    {
        // Returns CacheItem.empty() rather than null once cacheMap is null.
        if (cacheMap != null)
        {
            return cacheMap.getItem(aFromUri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String aFromUri)
    {
        if (cacheMap != null)
        {
            // After onDestroy, returns false and does not throw.
            return cacheMap.hasItem(aFromUri);
        }
        return false;
    }

    @Override
    public final boolean isCached(String aFromUri)
    {
        if (cacheMap != null)
        {
            // Reads only the map's flag; download() also checks that the file exists before
            // trusting it.
            return cacheMap.isCached(aFromUri);
        }
        return false;
    }

    // Broadcast a LOADED event
    final void broadcastLoaded(String aFilename)
    {
        // Sent after a normal load of the current cache and after a merge-and-delete load.
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", aFilename);
        localBroadcastManager.sendBroadcast(i);
    }

    // Broadcast a STATUS_CHANGE event
    private void broadcastStatusChange(String aUri, CacheItem.CacheState aState)
    {
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent as its enum name string, so a receiver can turn it back with
        // CacheItem.CacheState.valueOf.
        i.putExtra("com.ixlerel.dev397790.app740100.extra.STATUS", aState.name());
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FILE", aUri);
        localBroadcastManager.sendBroadcast(i);
    }

    // Broadcast a CANCELLED event
    final void broadcastCancelled(String aFilename)
    {
        Intent i = new Intent();
        i.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Used for cancelled loads and cancelled saves, both identified by file name.
        i.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", aFilename);
        localBroadcastManager.sendBroadcast(i);
    }

    // Save a cache
    private void saveCache(String aFilename)
    {
        // Always saves the map that is current, whatever the name; switchCache depends on this by
        // calling it before changing maps.
        startSaving(aFilename, cacheMap);
    }

    // Broadcast receivers
    // -------------------

    // Listens for updater broadcasts
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The updater reports here once a download that finished for a non-current cache has
            // been recorded under that cache's file name. KEY holds the source URI and PATH holds
            // the stored file.
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                String key = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.KEY");
                if (key != null && key.length() > 0)
                {
                    String path = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.PATH");
                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                    // Autoplay is fired here because the downloader receiver forwards the original
                    // extras, including AUTOPLAY and AUTOPLAY_INTENT, to the updater.
                    if (autoPlay)
                    {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null)
                        {
                            try
                            {
                                autoPlayIntent.send();
                            }
                            catch (PendingIntent.CanceledException ex) { }
                        }
                    }

                    // Only a key still in pendingDownloads lowers the counter, so a report for a
                    // download this instance never counted leaves it unchanged.
                    if (isPending(key))
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        // For example, with two downloads started the counter is 2. The first
                        // result brings it to 1 and the notification stays; the second brings it
                        // to 0, starts a save if the cache changed, and removes the notification.
                        --activeDownloads;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                    else
                    {
                        // A key that is not pending is still announced as DOWNLOADED, with no
                        // bookkeeping.
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                String key = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.KEY");
                // A cancelled or failed update only releases the pending entry and the counter;
                // nothing is broadcast.
                if (key != null && key.length() > 0 && isPending(key))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                        {
                            pendingDownloads = null;
                        }
                    }
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveCacheIfChanged();
                        stopForeground(true);
                    }
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                String key = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                        {
                            pendingDownloads = null;
                        }
                    }
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveCacheIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    // Listens for loader broadcasts
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // LOADED comes either from a normal load or from a merge-and-delete load, which the
            // MERGE_AND_DELETE extra distinguishes.
            if ("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                if (fileName != null && fileName.length() > 0)
                {
                    final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete)
                    {
                        boolean deleted = false;
                        // For a name other than the current one, the loaded map gets this
                        // service's callbacks and the outgoing map is passed to its merge. It then
                        // becomes current and is stored under the current name.
                        if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFilename))
                        {
                            AudioCacheMap map = getCache(fileName);
                            if (map != null)
                            {
                                if (map != null)
                                {
                                    map.deleteCallback = deleteCallback;
                                    map.statusListener = statusCallback;
                                    if (map != cacheMap && cacheMap != null)
                                    {
                                        map.merge(cacheMap);
                                    }
                                    cacheMap = map;
                                    putCache(currentFilename, cacheMap);
                                }

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory, where this file is expected to be.
                                File file = getFileStreamPath(fileName);
                                String toPath = file.getAbsolutePath();
                                String[] params = { toPath };
                                if (file.exists())
                                {
                                    new FileDeleteTask(new FileDeleteTask.ResultCallback()
                                    {
                                        @Override
                                        public final void onResult(boolean aDeleted)
                                        {
                                            // Nothing to do
                                        }
                                    }).execute(params);
                                }

                                // The name is flagged and dropped from the static store whether or
                                // not the deletion, which runs in the background, succeeds, so a
                                // later mergeAndDeleteCache for it starts no loader.
                                AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                                if (fileName != null && fileName.length() > 0)
                                {
                                    if (caches != null)
                                    {
                                        caches.remove(fileName);
                                    }
                                }
                                deleted = true;
                            }
                        }

                        if (deleted)
                        {
                            // Marks the merged map as changed so saveCacheIfChanged writes it
                            // under the current name.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    }
                    else if (fileName.equals(currentFilename))
                    {
                        // Only a load for the name that is still current is applied; a load for a
                        // name switched away from is ignored here.
                        switchToCache(fileName, true);
                        if (fileName.equals(pendingFilename))
                        {
                            pendingFilename = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        // Cleared so the same name can be loaded again later.
                        loadingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                // Only the load in progress is reported; a cancellation for another name is
                // ignored.
                if (fileName != null && fileName.equals(loadingFilename))
                {
                    broadcastCancelled(fileName);
                    loadingFilename = "";
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.MERGE_AND_DELETE", false);
                // In merge mode a missing file is flagged so mergeAndDeleteCache will not ask for
                // it again, and no error is sent. Otherwise ERROR is sent only for the load in
                // progress.
                if (mergeAndDelete)
                {
                    AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                }
                else if (fileName != null && fileName.equals(loadingFilename))
                {
                    broadcastError();
                    loadingFilename = "";
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.MERGE_AND_DELETE", false);
                // Failed merge-and-delete loads are not reported.
                if (!mergeAndDelete && fileName != null && fileName.equals(loadingFilename))
                {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    // Listens for saver broadcasts
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                // Reports for a name other than the save in progress are ignored. On a match,
                // lastSaveTime is moved forward so the cache counts as unchanged.
                if (fileName != null && fileName.equals(savingFilename))
                {
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FILENAME", fileName);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    savingFilename = "";
                    // With no pending name, the handler ends here; otherwise the pending load
                    // starts now that the save is done.
                    if (pendingFilename == null || pendingFilename.length() <= 0)
                    {
                        return;
                    }
                    // loadCache already clears pendingFilename when the names match, and the
                    // assignment below clears it in every case.
                    loadCache(pendingFilename);
                    pendingFilename = "";
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFilename))
                {
                    // A cancelled save sends CANCELLED with the file name and still starts any
                    // pending load.
                    broadcastCancelled(fileName);
                    savingFilename = "";
                    if (pendingFilename == null || pendingFilename.length() <= 0)
                    {
                        return;
                    }
                    loadCache(pendingFilename);
                    pendingFilename = "";
                }
            }
            else if ("com.ixlerel.dev397790.app740100.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFilename))
                {
                    // A failed save sends a generic ERROR and still starts any pending load.
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename == null || pendingFilename.length() <= 0)
                    {
                        return;
                    }
                    loadCache(pendingFilename);
                    pendingFilename = "";
                }
            }
        }
    }

    // Listens for file downloader broadcasts
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The cache name was attached when the download was started. A result counts for the
            // current cache when that name matches, or when the current map already holds the URI.
            String action = intent.getAction();
            String cacheFilename = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.AUDIO_CACHE_FILENAME");
            boolean isForCurrent = cacheFilename != null && cacheFilename.equals(currentFilename);

            // DOWNLOADING also adds the URI to the pending set, so downloads started outside
            // download() are tracked the same way.
            if ("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
                if (!(fromUrl == null || fromUrl.length() <= 0) && (isForCurrent || cacheMap.hasItem(fromUrl)))
                {
                    String toPath = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH");
                    cacheMap.setState(fromUrl, CacheItem.CacheState.DOWNLOADING);
                    addPendingDownload(fromUrl);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", fromUrl);
                    downloadingIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH", toPath);
                    // Rebroadcast as AudioCache.DOWNLOADING with the source URI and the target
                    // path.
                    localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }

            if ("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
                if (fromUrl == null || fromUrl.length() <= 0)
                {
                    return;
                }
                if (isForCurrent || cacheMap.hasItem(fromUrl))
                {
                    String toPath = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH");
                    // The cached flag is set before the state change, so listeners reacting to
                    // DOWNLOADED already see the item as cached.
                    cacheMap.setCached(fromUrl, true);

                    cacheMap.setState(fromUrl, CacheItem.CacheState.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                    if (autoPlay)
                    {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null)
                        {
                            try
                            {
                                autoPlayIntent.send();
                            }
                            catch (PendingIntent.CanceledException ex) { }
                        }
                    }

                    boolean isPendingDownload = false;
                    // Only a result for the current cache or a pending URI lowers the counter
                    // below; the pending entry is removed in any case.
                    if (isForCurrent || isPending(fromUrl))
                    {
                        isPendingDownload = true;
                    }
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(fromUrl);
                        if (pendingDownloads.isEmpty())
                        {
                            pendingDownloads = null;
                        }
                    }
                    // DOWNLOADED is sent for every result accepted here, whether it was pending or
                    // not.
                    broadcastDownloaded(fromUrl, toPath);
                    if (isPendingDownload)
                    {
                        --activeDownloads;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // Record the download in the cache it was meant for
                if (!isForCurrent)
                {
                    // All three values must be non-empty before the updater starts; its SAVED,
                    // CANCELLED or ERROR report returns to AudioCacheUpdaterReceiver.
                    String toPath = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH");
                    if (cacheFilename != null && !cacheFilename.isEmpty() && fromUrl != null && !fromUrl.isEmpty() &&
                            toPath != null && !toPath.isEmpty())
                    {
                        Intent updaterIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null)
                        {
                            // All of the downloader's extras are copied first, so AUTOPLAY and
                            // AUTOPLAY_INTENT reach the updater and come back in its SAVED
                            // broadcast.
                            updaterIntent.putExtras(intent.getExtras());
                        }
                        updaterIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUDIO_CACHE_FILENAME", cacheFilename);
                        updaterIntent.putExtra("com.ixlerel.dev397790.app740100.extra.KEY", fromUrl);
                        updaterIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PATH", toPath);
                        ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                    }
                }
            }

            if ("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
                if (!(fromUrl == null || fromUrl.length() <= 0) && (isForCurrent || cacheMap.hasItem(fromUrl)))
                {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev397790.app740100.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev397790.app740100.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.TO_PATH");
                    // Keep only the file name for the notification
                    String fileName = "";
                    if (toPath != null)
                    {
                        fileName = toPath;
                        // A backslash is tried only when the path has no forward slash. For
                        // example, "/a/song.mp3" has its last slash at index 2, so the text from
                        // index 3, "song.mp3", is kept; a path without any separator is shown
                        // whole.
                        int lastSlash = fileName.lastIndexOf('/');
                        if (lastSlash < 0)
                        {
                            lastSlash = fileName.lastIndexOf('\\');
                        }
                        if (lastSlash >= 0)
                        {
                            ++lastSlash;
                            fileName = fileName.substring(lastSlash);
                        }
                    }
                    // Uses the same notification id as startForeground, so the progress replaces
                    // the foreground notification's content instead of adding a second
                    // notification.
                    Notification notif = getNotificationBuilder().setContentText(fileName).setProgress((int) totalBytes, (int) progressBytes, false).build();
                    notificationManager.notify(R.id.audio_download_notification, notif);
                }
            }

            if ("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
                if (!(fromUrl == null || fromUrl.length() <= 0) && (isForCurrent || cacheMap.hasItem(fromUrl)))
                {
                    // The state becomes CANCELLED for any accepted URI; the counter changes only
                    // for a result for the current cache or a pending URI.
                    cacheMap.setState(fromUrl, CacheItem.CacheState.CANCELLED);
                    if (isForCurrent || isPending(fromUrl))
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(fromUrl);
                            if (pendingDownloads.isEmpty())
                            {
                                pendingDownloads = null;
                            }
                        }
                        --activeDownloads;
                        if (activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }

            if ("com.ixlerel.dev397790.app740100.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI");
                // Results with an empty URI, or for a URI that neither the current cache nor the
                // current map knows, are dropped before any change.
                if ((fromUrl == null || fromUrl.length() <= 0) || !(isForCurrent || cacheMap.hasItem(fromUrl)))
                {
                    return;
                }

                cacheMap.setState(fromUrl, CacheItem.CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                // With a message, the ERROR broadcast carries it in the FILE extra; without one,
                // broadcastError sends FILE as an empty string.
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.ixlerel.dev397790.app740100.AudioCache.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FILE", errorMessage);
                    localBroadcastManager.sendBroadcast(errorIntent);
                }
                else
                {
                    broadcastError();
                }
                // Releases the pending entry and the counter in the same way as the CANCELLED
                // branch above.
                if (isForCurrent || isPending(fromUrl))
                {
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(fromUrl);
                        if (pendingDownloads.isEmpty())
                        {
                            pendingDownloads = null;
                        }
                    }
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveCacheIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }
}
