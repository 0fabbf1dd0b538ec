/*
 * Runs playlist work on a background queue: it loads a stored playlist, expands the current
 * playlist with tracks from string-array resources, saves it, and cancels work in progress. Each
 * request arrives as an intent, and each result goes out as a local broadcast that carries the
 * filename, the playlist id or the status. The static currentPlaylist links the requests, because
 * expand and save act on whatever the last successful load or expand stored there. Every status
 * change is also written to SharedPreferences, so the static isLoading, isSaving and isExpanding
 * checks can read it from any context. Cancellation takes effect in onStartCommand on the main
 * thread, not in the queued handler.
 */
package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589552693_4f91eba801_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String SHARED_PREFERENCES_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager";
    /**
     * 86400000 ms is 24 hours, the age limit for a load intent that carries no max-age extra.
     */
    public static final long DEFAULT_PLAYLIST_AGE_MILLISECS = 86400000L;
    private static final String SP_KEY_STATUS = "STATUS";
    /**
     * Shared by every instance and written on the worker thread; it holds the playlist that expand
     * and save operate on.
     */
    private static Playlist currentPlaylist = null;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread to cancel work.
     */
    private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistExpander builder;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1589552693_4f91eba801_PlaylistManager() {
        super("Audioplayer_1589552693_4f91eba801_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept a file of any age, so this intent never yields
     * STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589552693_4f91eba801_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the stored playlist only if it opened without being cancelled or failing and is
     * fresh enough. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING. A
     * failed open without an exception also gives ERROR_LOADING. A maxAgeMillis of 0
     * or less accepts any age. Example: a file stamped 90000000 ms ago with limit 86400000 is
     * STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist resultPlaylist = null;
        // The loader is kept in the field, not a local, so a cancel arriving in onStartCommand can
        // mark it CANCELLED while load runs.
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // The time is taken before load, so the time spent reading the file does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    // A timestamp in the future gives a negative elapsed time, which is treated as
                    // STALE unless maxAgeMillis is 0 or less.
                    long elapsedTime = now - store.timestamp;
                    if (maxAgeMillis <= 0 || (elapsedTime >= 0 && elapsedTime <= maxAgeMillis)) {
                        resultPlaylist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        if (!cancelled) AudioService.onPlaylistLoaded(resultPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return resultPlaylist;
    }

    /**
     * The prefix matches the ACTION_ and BROADCAST_ constants, for example ACTION_LOAD is this
     * prefix plus "action.LOAD". The EXTRA_ keys use a different prefix and do not match.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, is rejected with ERROR_SAVING and an error
     * broadcast. Otherwise the playlist is wrapped in a new loader held in store, which onDestroy
     * leaves running while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // The status must be set before broadcastError, because the broadcast copies the
            // status field into EXTRA_STATUS.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistLoader(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets both copies of the status: the field feeds broadcasts and onDestroy, and the persisted
     * value feeds the static query methods.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SP_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * The enum name is stored. commit writes synchronously, so a readStatus call sees the new
     * value once setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Both ids are optional and are added only when non-null. The status sent is whatever the
     * field holds at the moment of the call.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted value, so they report the last status written, not whether
     * the service is still running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expand can end in a
     * save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * When the key is missing the result is UNKNOWN. A stored string that is not an enum name
     * makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(ContextWrapper sharedPrefsProvider) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = sharedPrefsProvider.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(SP_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so it has to exist before any intent is
        // handled.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish, while a pending or running load is marked
        // CANCELLED directly through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so isLoading reports true
                // from the moment the request starts.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 24 hours; createLoadIntent sends 0 instead, which
                // accepts any age.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load, using the flag, the loader and
                    // whatever expander the builder field still holds from an earlier expand. The
                    // flag is set only in onStartCommand and is never reset here.
                    if (cancelled || (store != null && store.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            // The current playlist is stored before the broadcast, so receivers
                            // that call getCurrentPlaylist get the new playlist.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        // In this branch the status comes from loadPlaylist, typically STALE,
                        // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                        // loaded.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the playlist left by an earlier load or expand. When there
                // is none, the else branch at the end reports ERROR_EXPANDING with no ids.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    String basePlaylistId = basePlaylist.id;
                    Playlist expandedPlaylist = null;
                    // A missing extra gives 0, which is not a valid resource id, so getStringArray
                    // would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns the save off. A missing filename is null,
                    // "".equals(null) is false, so the flag can still be true and savePlaylist
                    // then rejects the null with ERROR_SAVING.
                    boolean saveFlag = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else {
                        if (basePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander starts from the base id and title and copies the
                                // base metadata. Then the four parallel arrays are added as tracks
                                // and build produces the new playlist.
                                builder = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                                if (builder != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] types = res.getStringArray(typesResId);
                                    builder.description = basePlaylist.description;
                                    builder.artwork = basePlaylist.artwork;
                                    builder.author = basePlaylist.author;
                                    builder.category = basePlaylist.category;
                                    builder.ownerClassName = basePlaylist.ownerClassName;
                                    expandedPlaylist = builder
                                            .addTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }
                    // The expander is checked again after build, because a cancel from the main
                    // thread can land while the tracks are being added.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(basePlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so a following ACTION_SAVE saves the expanded version.
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the expanded broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveFlag) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds. When it is null, savePlaylist replaces
                // this SAVING with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the running load or expand at once instead of waiting behind it. A null intent maps to
        // ACTION_MAIN and matches nothing.
        String action = (intent != null ? intent.getAction() : android.content.Intent.ACTION_MAIN);
        if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (store != null) {
                store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed to the superclass and queued, and onHandleIntent
        // ignores it when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }
}
