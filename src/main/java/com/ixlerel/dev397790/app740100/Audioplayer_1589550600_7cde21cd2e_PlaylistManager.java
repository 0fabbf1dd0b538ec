/*
 * An IntentService that loads, expands and saves playlists one intent at a time on its worker
 * thread. It records each stage as a PlaylistStatus, both in a field and in shared preferences,
 * and reports results through local broadcasts. LOAD reads a playlist file and checks its age.
 * EXPAND builds a new playlist from the current one plus four string-array resources, then may
 * save it. SAVE writes the current playlist. The current playlist is held in a static field that
 * successful load and expand broadcasts replace. CANCEL is acted on in onStartCommand on the main
 * thread, so it can flag the running loader or expander while the worker thread is busy.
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

public class Audioplayer_1589550600_7cde21cd2e_PlaylistManager extends IntentService {

    /**
     * Extra keys use pkgPrefix, while actions and broadcast actions use actPrefix, so senders and
     * receivers must pair each key with the matching prefix.
     */
    private static final String pkgPrefix = "com.ixlerel.dev397790.app740100.PlaylistManager.";
    private static final String actPrefix = "com.ixlerel.dev397790.app740100.Audioplayer_1589550600_7cde21cd2e.PlaylistManager.";

    /**
     * Preferences file and key holding the status name; saveStatus writes it and the static
     * getStatus reads it.
     */
    private static final String STATUS_PREFS_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589550600_7cde21cd2e.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. It is the age limit used when a LOAD
     * intent carries no MAX_AGE_MILLISECS extra.
     */
    private static final long MAX_STALE_PERIOD = 24 * 60 * 60 * 1000L;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onHandleIntent writes these on the worker thread, while onStartCommand and
     * onDestroy read them on the main thread to cancel.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * This instance's last status, which the broadcasts send. The static isLoading and related
     * checks read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared across instances and callers through getCurrentPlaylist and setCurrentPlaylist; a
     * successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a CANCEL intent. Once true, later LOAD and EXPAND intents on this instance
     * report cancellation.
     */
    private volatile boolean cancelled;

    //-----------------------------------------------------------------------
    // *** CONSTRUCTORS ***

    public Audioplayer_1589550600_7cde21cd2e_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1589550600_7cde21cd2e_PlaylistManager");
    }

    //-----------------------------------------------------------------------
    // *** STATIC METHODS ***

    public static String getActionPrefix() {
        // Callers use this prefix to build action strings and broadcast filters that match the
        // ones used here.
        return actPrefix;
    }

    /** Checks to see whether the playlist is currently being expanded */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so any context can query it without a running service.
        PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }

    /** Checks to see whether the playlist is currently being loaded (or expanded)*/
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /** Checks to see whether the playlist is currently being saved (or expanded)*/
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /** Gets the current playlist */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** Sets the current playlist */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /** Creates an intent that causes the given playlist file to be loaded, making it current */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component intent, so only this service receives it.
        Intent loadIntent = new Intent(actPrefix + "action.LOAD", null, context, Audioplayer_1589550600_7cde21cd2e_PlaylistManager.class);
        loadIntent.putExtra(pkgPrefix + "extra.FILENAME", filename);
        loadIntent.putExtra(pkgPrefix + "extra.MAX_AGE_MILLISECS", 0L); // 0 => never check for up-to-dateness
        return loadIntent;
    }

    //-----------------------------------------------------------------------
    // *** SERVICE METHODS ***

    @Override public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every send method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
        
        // Loading when got an "onDestroy" => set the loader state to cancelled //
        if (status != PlaylistStatus.SAVING) {
            // During SAVING the loader field holds the saver made by savePlaylist, so a loader is
            // cancelled only when no save is running.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED; // cancel loading
            }
        }
        
        // Expanding when got an "onDestroy" => set the expander states to fully cancelled //
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel(); // fully cancel expanding
            }
        }
        
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches a load or expand
     * still in progress. The CANCEL intent still goes to super, is queued, and is ignored by
     * onHandleIntent.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ((actPrefix + "action.CANCEL").equals(action)) {
                // Cancel the loading/expanding operation //
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED; // cancel loading
                }
                if (expander != null) {
                    expander.cancel(); // fully cancel expanding
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the single worker thread, so LOAD, EXPAND and SAVE intents never overlap one
     * another.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((actPrefix + "action.LOAD").equals(action)) {
                // LOAD operations //
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(pkgPrefix + "extra.FILENAME");
                // createLoadIntent passes 0, which loadPlaylist treats as no age check. An intent
                // without the extra gets the one-day limit.
                long maxLoadAge = intent.getLongExtra(pkgPrefix + "extra.MAX_AGE_MILLISECS", MAX_STALE_PERIOD);
                // A null or empty filename fails before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxLoadAge);
                // A CANCEL can arrive during loadPlaylist, so the service flag and both helpers
                // are checked. The expander may be one left over from an earlier EXPAND.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Operation cancelling (or complete cancellation), send an appropriate status message //
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // Status is still FRESH from loadPlaylist. sendLoadedBroadcast also makes this
                // playlist current.
                if (playlist != null) {
                    // Operation completed successfully //
                    sendLoadedBroadcast(playlist, filename);
                    return;
                }
                // Loading ended in error //
                sendNotLoadedBroadcast(filename);
                return;
            } else if ((actPrefix + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the playlist //
                Playlist currentPlaylist = getCurrentPlaylist();
                // Resource IDs default to 0 and are read from the intent only when a current
                // playlist exists.
                int filesArrayId = 0;
                int titlesArrayId = 0;
                int descriptionsArrayId = 0;
                int trackTypeArrayId = 0;
                String saveFilename = null;
                boolean saveAfterExpanding = false;
                String currentPlaylistId = null;
                if (currentPlaylist != null) {
                    currentPlaylistId = currentPlaylist.id;
                    filesArrayId = intent.getIntExtra(pkgPrefix + "extra.FILES_RES_ID", 0);
                    titlesArrayId = intent.getIntExtra(pkgPrefix + "extra.TITLES_RES_ID", 0);
                    descriptionsArrayId = intent.getIntExtra(pkgPrefix + "extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypeArrayId = intent.getIntExtra(pkgPrefix + "extra.TRACK_TYPES_RES_ID", 0);
                    saveFilename = intent.getStringExtra(pkgPrefix + "extra.FILENAME");
                    // When the filename extra is absent, saveFilename is null and "".equals(null)
                    // is false, so the save flag is still read. savePlaylist then rejects the null
                    // name with ERROR_SAVING.
                    if (!("".equals(saveFilename))) {
                        saveAfterExpanding = intent.getBooleanExtra(pkgPrefix + "extra.SAVE_AFTER_EXPANDING", false);
                    }
                } else {
                    // NULL playlist //
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                Playlist playlist = null;
                // Checked before building, so a CANCEL received earlier skips the resource reads
                // entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the current playlist's id and title and copies
                        // its other metadata below.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            // Each of the four IDs must name a string array. getStringArray throws
                            // Resources.NotFoundException for an ID such as the default 0.
                            String[] files = resources.getStringArray(filesArrayId);
                            String[] titles = resources.getStringArray(titlesArrayId);
                            String[] descriptions = resources.getStringArray(descriptionsArrayId);
                            String[] trackTypes = resources.getStringArray(trackTypeArrayId);
                            expander.description = currentPlaylist.description;
                            expander.artwork = currentPlaylist.artwork;
                            expander.author = currentPlaylist.author;
                            expander.link = currentPlaylist.link;
                            expander.ownerClassName = currentPlaylist.ownerClassName;
                            // The arrays are handed to addTracks together and the chain builds the
                            // new playlist, which may be null.
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during addTracks or build shows up here as a cancelled expander.
                if (expander != null && expander.isCancelled()) {
                    // Operation cancelling (or complete cancellation), send an appropriate status message //
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                    return;
                }
                if (playlist != null) {
                    // Operation completed successfully //
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the playlist the expansion started from.
                    // sendExpandedBroadcast then makes the expanded one current.
                    AudioService.onPlaylistExpanded(currentPlaylist);
                    sendExpandedBroadcast(playlist);
                    // Save the playlist if requested, to do so //
                    if (saveAfterExpanding) {
                        // Saving runs on this same worker thread after the EXPANDED broadcast,
                        // moving status to SAVING, then SAVED or ERROR_SAVING.
                        savePlaylist(playlist, saveFilename);
                    }
                    return;
                }
                // Expanding ended in error //
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, currentPlaylistId);
            } else if ((actPrefix + "action.SAVE").equals(action)) {
                // SAVE operations //
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current. A null current playlist or a missing filename yields
                // ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(pkgPrefix + "extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ((actPrefix + "action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand //
            }
        }
    }

    //-----------------------------------------------------------------------
    // *** INTERNAL METHODS ***

    private Playlist loadPlaylist(String filename, long maxLoadAge) {
        // A fresh loader on each call replaces any earlier one, so CANCEL and onDestroy act on the
        // load now in progress.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Taken before loading. Example: maxLoadAge 86,400,000 and a timestamp 25 h old give
            // age 90,000,000, which is STALE. A timestamp in the future gives a negative
            // period, which is STALE too.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled load returns null with status left at LOADING. onHandleIntent then sets
            // CANCELLED_LOADING.
            if (loader.isCancelled() || loader.hasFailed()) {
                // Operation cancelling (or complete cancellation) //
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            long age = (now - loader.timestamp);
            // A maxLoadAge of zero or below skips the age check entirely.
            if (maxLoadAge > 0 && (age < 0 || age > maxLoadAge)) {
                // Loaded playlist is stale, set a STALE status //
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told of the load only if no CANCEL has arrived.
            if (!cancelled) AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException fnfe) {
            // Cannot find the specified playlist file //
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            // Error loading the specified playlist file //
            ioe.printStackTrace();
            // FileNotFoundException is a subclass of IOException and is caught first, so a missing
            // file reports NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private static PlaylistStatus getStatus(ContextWrapper context) {
        // An absent key gives UNKNOWN. A stored name that is not a PlaylistStatus constant makes
        // Enum.valueOf throw IllegalArgumentException.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences stateData = context.getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);
        if (stateData != null) {
            if (stateData.contains(KEY_STATUS)) {
                currentStatus = Enum.valueOf(PlaylistStatus.class, stateData.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return currentStatus;
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        // Keeps the field, which broadcasts send, in step with the persisted copy that the static
        // checks read.
        status = playlistStatus;
        saveStatus(KEY_STATUS, playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences stateData = this.getSharedPreferences(STATUS_PREFS_NAME, MODE_PRIVATE);
        if (stateData != null) {
            SharedPreferences.Editor stateDataEditor = stateData.edit();
            if (stateDataEditor != null) {
                stateDataEditor.putString(key, value.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows it.
                stateDataEditor.commit();
            }
        }
    }

    private void sendLoadedBroadcast(Playlist loadedPlaylist, String filename) {
        if (loadedPlaylist != null) {
            Intent loadedBroadcast = new Intent();
            loadedBroadcast.setAction(actPrefix + "broadcast.PLAYLIST_LOADED");
            loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Made current before sending, so receivers that call getCurrentPlaylist see the new
            // playlist.
            currentPlaylist = loadedPlaylist;
            loadedBroadcast.putExtra(pkgPrefix + "extra.FILENAME", filename);
            loadedBroadcast.putExtra(pkgPrefix + "extra.PLAYLIST_ID", loadedPlaylist.id);
            broadcastManager.sendBroadcast(loadedBroadcast);
        }
    }

    private void sendNotLoadedBroadcast(String filename) {
        Intent notLoadedBroadcast = new Intent();
        notLoadedBroadcast.setAction(actPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why loading produced no playlist.
        notLoadedBroadcast.putExtra(pkgPrefix + "extra.STATUS", status.name());
        notLoadedBroadcast.putExtra(pkgPrefix + "extra.FILENAME", filename);
        broadcastManager.sendBroadcast(notLoadedBroadcast);
    }

    private void sendSavedBroadcast(String filename) {
        Intent savedBroadcast = new Intent();
        savedBroadcast.setAction(actPrefix + "broadcast.PLAYLIST_SAVED");
        savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        savedBroadcast.putExtra(pkgPrefix + "extra.FILENAME", filename);
        broadcastManager.sendBroadcast(savedBroadcast);
    }

    private void sendExpandedBroadcast(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent expandedBroadcast = new Intent();
            expandedBroadcast.setAction(actPrefix + "broadcast.PLAYLIST_EXPANDED");
            expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, for the same reason as in sendLoadedBroadcast.
            currentPlaylist = expandedPlaylist;
            expandedBroadcast.putExtra(pkgPrefix + "extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcastManager.sendBroadcast(expandedBroadcast);
        }
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(actPrefix + "broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(pkgPrefix + "extra.STATUS", status.name());
        // Filename and playlist id are optional; each extra is omitted when null.
        if (filename != null) {
            errorBroadcast.putExtra(pkgPrefix + "extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorBroadcast.putExtra(pkgPrefix + "extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(errorBroadcast);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Invalid input reports ERROR_SAVING without creating a saver.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The saver reuses the loader field, which is why onDestroy leaves it alone during SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // A failed write reports ERROR_SAVING with the filename, but no playlist id.
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }
}
