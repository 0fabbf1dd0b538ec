/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Cancel requests are caught in onStartCommand on
 * the main thread before they are queued, so they can flag the loader or expander the worker is
 * using at that moment. Each status change is kept in a volatile field and also written to private
 * shared preferences, so the static isLoading, isExpanding and isSaving checks can read it from
 * any context. A static currentPlaylist holds the last loaded or expanded playlist; expand and
 * save work on it, so a load normally has to come first.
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

public class Audioplayer_1589554130_ba55c628ea_PlaylistManager extends IntentService {

    /**
     * Prefix for every action and broadcast name; with its trailing dot removed it is also the
     * name of the shared preferences file that saveStatus writes and readStatus reads.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589554130_ba55c628ea.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys are package-visible so that code building request intents and code reading the
     * broadcasts use the same keys.
     */
    static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preference key under which the status enum's name is stored.
     */
    private static final String STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance within the process; a successful load or
     * expand sets it, and expand, save and getCurrentPlaylist read it.
     */
    private static Playlist currentPlaylist;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only from onStartCommand and never cleared, so every later request handled by the same
     * instance also sees it as set.
     */
    private volatile boolean cancelled;

    public Audioplayer_1589554130_ba55c628ea_PlaylistManager() {
        super("Audioplayer_1589554130_ba55c628ea_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The assignment inside the argument and setStatus both set the field; setStatus
                // also persists it.
                setStatus(status = PlaylistStatus.LOADING);
                // load a Playlist
                final String _filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the limit is 1000 * 3600 * 24 = 86,400,000 ms, i.e. 24 hours;
                // createLoadIntent passes 0, which turns off the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 3600 * 24);
                // A null or empty filename ends the request with ERROR_LOADING; the error
                // broadcast carries the filename only when it is non-null.
                if (_filename == null || "".equals(_filename)) {
                    setStatus(status = PlaylistStatus.ERROR_LOADING);
                    broadcastError(_filename, null);
                    return;
                }
                final Playlist loadedPlaylist = loadPlaylist(_filename, maxAgeMillisecs);
                // Cancellation is checked after the load returns, so a cancelled load throws away
                // its result and leaves currentPlaylist unchanged.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    // cancelled
                    setStatus(status = PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(_filename, null);
                } else {
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent bcast = new Intent();
                            bcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only here, after a load that is both fresh
                            // and not cancelled.
                            currentPlaylist = loadedPlaylist;
                            bcast.putExtra(EXTRA_FILENAME, _filename);
                            bcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(bcast);
                        }
                    } else {
                        final Intent bcast = new Intent();
                        bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was returned: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        bcast.putExtra(EXTRA_STATUS, status.name());
                        bcast.putExtra(EXTRA_FILENAME, _filename);
                        broadcastManager.sendBroadcast(bcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(status = PlaylistStatus.EXPANDING);
                // Reading the static into a local keeps the whole expansion on one playlist even
                // if setCurrentPlaylist is called meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(status = PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // Callers must supply all four array ids; if one is missing it defaults to 0, and
                // getStringArray(0) throws Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean save = false;
                // An empty filename turns saving off. A null filename passes this check, and
                // savePlaylist then rejects it with ERROR_SAVING.
                if (!"".equals(filename)) {
                    save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (cancelled) {
                    setStatus(status = PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Kept in a field so onStartCommand and onDestroy can cancel it while
                        // addTracks is running.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Playlist-level metadata is copied from the source playlist; only the
                            // tracks come from the resource arrays.
                            expander.title = playlist.title;
                            expander.author = playlist.author;
                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.ownerClassName = playlist.ownerClassName;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked again after building, because a cancel can arrive while addTracks runs.
                if (expander != null && expander.isCancelled()) {
                    // cancelled
                    setStatus(status = PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist != null) {
                        setStatus(status = PlaylistStatus.EXPANDED);
                        // AudioService receives the source playlist, while currentPlaylist and the
                        // broadcast below use the expanded one.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            final Intent bcast = new Intent();
                            bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            bcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bcast);
                        }
                        // The save runs after the expanded broadcast is sent, and its SAVING and
                        // SAVED or ERROR_SAVING statuses then replace EXPANDED.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(status = PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(status = PlaylistStatus.SAVING);
                final String _filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, _filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Writes the playlist to filename through a PlaylistLoader and broadcasts PLAYLIST_SAVED, or
     * reports ERROR_SAVING if the input is missing or an IOException occurs.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(status = PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(status = PlaylistStatus.SAVING);

        // Stored in the shared loader field; onDestroy leaves it alone while the status is SAVING,
        // so a save in progress can finish.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null)
            try {
                loader.save(Audioplayer_1589554130_ba55c628ea_PlaylistManager.this, filename);
                setStatus(status = PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(status = PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough; otherwise it returns null and
     * leaves the reason in status: NOT_FOUND, STALE or ERROR_LOADING. A cancelled loader leaves
     * status at LOADING and onHandleIntent then turns it into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String _filename, final long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
            try {
                // Taken before the load, so the time the load takes does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.load(Audioplayer_1589554130_ba55c628ea_PlaylistManager.this, _filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long loaderAge = now - loader.timestamp;
                    // A limit of 0 or less accepts any age. With the 86,400,000 ms default and a
                    // timestamp 90,000,000 ms older than now, the age is past the limit, so the
                    // result is STALE. A timestamp later than now gives a negative age, which is
                    // also STALE.
                    if (maxAgeMillisecs <= 0L || (loaderAge >= 0L && loaderAge <= maxAgeMillisecs)) {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(status = PlaylistStatus.FRESH);
                        // If a cancel came in during the load, AudioService is not told, though
                        // the playlist is still returned.
                        if (!cancelled) AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        setStatus(status = PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(status = PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(status = PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(status = PlaylistStatus.ERROR_LOADING);
            }
        return loadedPlaylist;
    }

    @Override
    public void onDestroy() {
        // A loader that is running or pending is cancelled unless a save is in progress; a running
        // or pending expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each change is persisted at once, so the static checks in other components see the latest
     * status.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus(STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences sp = getSharedPreferences(ACTION_PREFIX.substring(0,
                ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString(key, value.name());
                // commit writes synchronously, so the value is on disk before the next step of the
                // worker runs.
                e.commit();
            }
        }
    }

    /**
     * Sends PLAYLIST_ERROR (BROADCAST_ERROR) with the current status name as the reason; a null
     * filename or playlist id is left out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1589554130_ba55c628ea_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1589554130_ba55c628ea_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        // Also true while EXPANDING.
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        // Also true while EXPANDING.
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Builds an explicit LOAD intent for this service with a max age of 0, so the load accepts a
     * saved file of any age.
     */
    static Intent createLoadIntent(final Context context, final String _filename) {
        final Intent loadIntent = new Intent(Audioplayer_1589554130_ba55c628ea_PlaylistManager.ACTION_LOAD, null,
                context, Audioplayer_1589554130_ba55c628ea_PlaylistManager.class);
        loadIntent.putExtra(Audioplayer_1589554130_ba55c628ea_PlaylistManager.EXTRA_FILENAME,
                _filename);
        loadIntent.putExtra(Audioplayer_1589554130_ba55c628ea_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                0L);
        return loadIntent;
    }

    private static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus _status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            _status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return _status;
    }

}
