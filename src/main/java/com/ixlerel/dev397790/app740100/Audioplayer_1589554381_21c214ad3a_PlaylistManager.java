/*
 * Runs playlist jobs for the app on the worker thread of an IntentService: it loads a saved
 * playlist, expands the current playlist with tracks from string-array resources, or saves the
 * current playlist. Jobs are queued one at a time. A cancel request is handled at once on the main
 * thread in onStartCommand, which flags the running loader or builder. Each job records its
 * progress as a PlaylistStatus in private SharedPreferences, so the static
 * isLoading/isSaving/isExpanding checks can read it from any context. Results go out as local
 * broadcasts, and the static currentPlaylist holds the last loaded or expanded playlist for later
 * expand and save jobs.
 */
package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1589554381_21c214ad3a_PlaylistManager extends IntentService {
    /**
     * Prefix for both the action and broadcast names; the extras below use a different, shorter
     * prefix, so receivers must use these constants rather than rebuild the strings.
     */
    public static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589554381_21c214ad3a.PlaylistManager.";
    /**
     * Name of the SharedPreferences file that holds the status under the key "STATUS".
     */
    public static final String PREF_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589554381_21c214ad3a.PlaylistManager";
    // actions
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    // broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    // extras
    public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Shared by every instance and thread: set when a load or expand succeeds, read by the expand
     * and save jobs and by callers through the static getter.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread during a job,
     * hence volatile; once set, it stays set for the life of this service instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Both refer to whatever job ran last, so onStartCommand and onDestroy can cancel it from the
     * main thread; savePlaylist also replaces loader.
     */
    private volatile Playlist.PlaylistBuilder builder;
    private volatile Playlist.PlaylistLoader loader;

    public Audioplayer_1589554381_21c214ad3a_PlaylistManager() {
        super("Audioplayer_1589554381_21c214ad3a_PlaylistManager");
    }

    /**
     * Builds a load request for the given file; a max age of 0 turns off the staleness check in
     * loadPlaylist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1589554381_21c214ad3a_PlaylistManager.class);
        load.putExtra(EXTRA_FILENAME, filename);
        load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return load;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status rather than the instance field, so it works without a running
     * service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading, and also as saving below, because an expand job may save its
     * result.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored text must be the name of a PlaylistStatus constant, as saveStatusPref
            // writes it; valueOf accepts no other value.
            ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any job, since every broadcast method sends through this manager.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the playlist being written, so it is not flagged as
        // cancelled; a loader that is still loading is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist curPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation wins even if a playlist was returned; the caller then gets an
                    // error broadcast with status CANCELLED_LOADING instead of a loaded one.
                    if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (curPlaylist != null) {
                        broadcastPlaylistLoaded(curPlaylist, filename);
                    } else {
                        // Reached for a stale, missing or failed file; the broadcast carries the
                        // status loadPlaylist set, for example STALE or NOT_FOUND.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist in currentPlaylist, so a load or expand must
                // have succeeded earlier in this process.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                final int filesResId;
                final int filenamesResId;
                final int descriptionsResId;
                final int trackTypesResId;
                final String saveFilename;
                // Copied into a local so a broadcast that replaces currentPlaylist mid-job does
                // not change the base being expanded.
                final Playlist basePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (basePlaylist != null) {
                    // All four resource ids must name string arrays; the default of 0 is not a
                    // valid resource and getStringArray rejects it.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    filenamesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the base id and title, and the other metadata
                            // is copied from the base, so the expanded playlist keeps the base
                            // identity.
                            builder = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
                            if (builder != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(filenamesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(trackTypesResId);
                                builder.description = basePlaylist.description;
                                builder.artwork = basePlaylist.artwork;
                                builder.author = basePlaylist.author;
                                builder.genre = basePlaylist.genre;
                                builder.ownerClassName = basePlaylist.ownerClassName;
                                expandedPlaylist = builder.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // A cancel from onStartCommand during addTracks or build shows up here as a
                    // cancelled builder.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastPlaylistExpanded(basePlaylist, expandedPlaylist);
                        // The expanded playlist is saved only after the EXPANDED broadcast, so
                        // listeners see the expansion before any save result.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds now; a null playlist or filename ends in
                // ERROR_SAVING.
                final Playlist curPlaylist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(curPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand handles this
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean cancelled = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
            }
        }
        if (cancelled) {
            this.cancelled = cancelled;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            // The cancel intent is still passed to super so it joins the queue; onHandleIntent
            // ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled and is fresh enough; otherwise
     * it returns null and the reason stays in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured against the moment the
                // request started.
                final long before = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long loadedAt = loader.timestamp;
                    final long age = before - loadedAt;
                    // Example: maxAge 86400000, start 1000000000, timestamp 900000000 gives age
                    // 100000000, which exceeds maxAge, so the result is STALE and null. A
                    // timestamp later than the start gives a negative age and also counts as
                    // stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Notifies AudioService only if no cancel arrived during the load; the
                        // playlist is still returned either way.
                        if (!cancelled) AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Each outcome sends exactly one broadcast: SAVED on success, or ERROR_SAVING with the
     * filename for bad input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A loader wrapping the playlist does the writing; it replaces the field so a cancel
            // or onDestroy sees the save job.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field used in broadcasts and the preference read by the static checks, keeping
     * both in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The static field is set before the broadcast is sent, so receivers that read
            // getCurrentPlaylist get the new playlist.
            currentPlaylist = playlist; // set the static property so it can be queried for
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status set just before the call tells receivers which kind of failure or
        // cancellation this was.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist basePlaylist, Playlist expandedPlaylist) {
        if (basePlaylist != null) {
            // AudioService is told about the base playlist, not the expanded one, before
            // currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(basePlaylist);
            if (expandedPlaylist != null) {
                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expandedPlaylist; // set the static property so it can be queried for
                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcaster.sendBroadcast(broadcast);
            }
        }
    }


}
