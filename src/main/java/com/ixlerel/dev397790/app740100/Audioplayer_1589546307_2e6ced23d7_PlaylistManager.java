/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. LOAD reads a file through a PlaylistLoader,
 * EXPAND builds a new playlist from the shared playlist plus string-array resources, and SAVE
 * writes the shared playlist to a file. The results are kept in the static sharedPlaylist, so an
 * expand or save depends on an earlier load or expand having stored one. Every status change is
 * also written to SharedPreferences so other components can ask isLoading, isSaving or isExpanding
 * without binding. A CANCEL is caught in onStartCommand on the main thread, where it flags the
 * work that is running.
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

public class Audioplayer_1589546307_2e6ced23d7_PlaylistManager extends IntentService {

    // prefix for actions and broadcasts in this class
    private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.";

    // prefix for extras in this class
    private static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.";

    // actions
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * Only an intent built inside this package can use this action, because the constant is
     * private; no builder for it appears here.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // broadcast names
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // extras
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Each extra name shares EXTRA_PREFIX, which differs from ACTION_PREFIX, so extra keys and
     * action strings can never collide.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    // shared preferences
    private static final String LOCAL_PREFS = "com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager";

    // constants for the shared preferences
    private static final String PREF_STATUS = "STATUS";

    // private class members
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * The fields marked volatile are written on the worker thread and read by onStartCommand and
     * onDestroy on the main thread.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;
    /**
     * This mirrors the value in SharedPreferences; sendErrorBroadcast and the not-loaded broadcast
     * report this field, so a new status must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // shared playlist instance
    private static Playlist sharedPlaylist;

    // constructor
	public Audioplayer_1589546307_2e6ced23d7_PlaylistManager() {
		super("Audioplayer_1589546307_2e6ced23d7_PlaylistManager");
	}

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so any readable file is
     * accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589546307_2e6ced23d7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when cancelled, failed, stale or unreadable. STALE, NOT_FOUND and ERROR_LOADING
     * are set here, but a loader that reports cancelled leaves the status as LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        // The loader is kept in a field so that onStartCommand and onDestroy can mark it cancelled
        // while load runs.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus statusToSet;
            try {
                // Age is measured from the moment before loading starts, so the time the read
                // takes is not counted against the file.
                long beforeBuild = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = beforeBuild - loader.timestamp;
                    // For example, with the 86,400,000 ms default and a file stamped 90,000,000 ms
                    // before the start, age exceeds the limit and the result is STALE. A timestamp
                    // in the future gives a negative age, which is also STALE.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // A cancel that arrives after loading finished still blocks the AudioService
                    // notice. The playlist is returned anyway, and onHandleIntent then turns it
                    // into a cancellation.
                    if (!cancelled) AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                // A missing file becomes NOT_FOUND rather than ERROR_LOADING, so receivers can
                // tell the two apart through the status extra.
                statusToSet = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                statusToSet = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(statusToSet);
        }
        return playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist list) {
        sharedPlaylist = list;
    }

    private void savePlaylist(Playlist list, String filename) {
        // A null list, a null name or an empty name skips the save and goes straight to
        // ERROR_SAVING and an error broadcast.
        if (list != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by a saving loader. For this reason onDestroy leaves it
            // alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(list);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Every status change goes through here, so the in-memory field and the stored preference stay
     * in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREF_STATUS, newStatus);
    }

    private void sendSavedBroadcast(String filename) {
        Intent internalIntent = new Intent();
        internalIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        internalIntent.addCategory(Intent.CATEGORY_DEFAULT);
        internalIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(internalIntent);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(LOCAL_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes the value before it returns, so a readStatus call made right after
                // this sees the new status.
                editor.commit();
            }
        }
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent internalIntent = new Intent();
        internalIntent.setAction(BROADCAST_ERROR);
        internalIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status reported is whatever setStatus last stored, for example CANCELLED_LOADING or
        // ERROR_SAVING.
        internalIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            internalIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            internalIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(internalIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading and also as saving, because an expand may end by writing the
        // list to a file.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * UNKNOWN is returned when no status has been stored yet. A stored string is read back with
     * valueOf, so it must be a constant name, as persistStatus writes it.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus resultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(LOCAL_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            resultStatus = PlaylistStatus.valueOf(statusString);
        }
        return resultStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the one writing the file, so it is not marked cancelled. The
        // expander is always cancelled if it is still pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any checks, so isLoading is true from this point until
                // a later status replaces it.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Any of three signals counts as a cancel: the service flag, the loader's own
                    // state, or an expander from an earlier expand that was cancelled. Any of them
                    // replaces the status that loadPlaylist set.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent internalIntent = new Intent();
                        internalIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        internalIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is stored before the broadcast goes out, so a
                        // receiver calling getSharedPlaylist sees the new list.
                        setSharedPlaylist(playlist);
                        internalIntent.putExtra(EXTRA_FILENAME, filename);
                        internalIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(internalIntent);
                    }
                } else {
                    Intent internalIntent = new Intent();
                    internalIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    internalIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // When nothing was loaded, receivers get the reason through the status, such
                    // as STALE, NOT_FOUND or ERROR_LOADING.
                    internalIntent.putExtra(EXTRA_STATUS, status.name());
                    internalIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(internalIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expanding builds on whatever list an earlier load or expand stored. Without one,
                // it fails with ERROR_EXPANDING and a broadcast that carries no ids.
                Playlist basePlaylist = getSharedPlaylist();
                String baseListId = null;

                // intent parameters
                int fileResId = 0;
                int titleResId = 0;
                int descResId = 0;
                int typeResId = 0;
                String filename = null;
                boolean save = false;

                if (basePlaylist != null) {
                    baseListId = basePlaylist.id;
                    // extract intent parameters
                    fileResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    titleResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    descResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typeResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename gives null here, which is not equal to "", so the save
                    // flag is still read. savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, basePlaylist.id);
                    return;
                } else {
                    if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder starts from the id and title of the base list, and then
                            // takes the rest of its metadata field by field.
                            expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
                            if (expander != null) {
                                Playlist.PlaylistBuilder builder = expander;
                                // fetch the other parts of the base playlist
                                builder.description = basePlaylist.description;
                                builder.copyright = basePlaylist.copyright;
                                builder.author = basePlaylist.author;
                                builder.website = basePlaylist.website;
                                builder.ownerClassName = basePlaylist.ownerClassName;

                                // select files from resource ids
                                String[] files = res.getStringArray(fileResId);
                                String[] titles = res.getStringArray(titleResId);
                                String[] descriptions = res.getStringArray(descResId);
                                String[] types = res.getStringArray(typeResId);

                                // add the tracks and build the list itself
                                playlist = builder.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                }
                // Cancellation is checked after building, so a cancel that arrives during the
                // build throws away the result.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, baseListId);
                } else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is handed the base playlist. The newly built list goes only
                        // into the shared slot and the broadcast.
                        AudioService.onPlaylistExpanded(basePlaylist);
                        if (playlist != null) {
                            Intent internalIntent = new Intent();
                            internalIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            internalIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setSharedPlaylist(playlist);
                            internalIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(internalIntent);
                        }
                        if (save) {
                            // Saving after a successful expand replaces EXPANDED with SAVING and
                            // then SAVED, or with ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(/* filename */ null, baseListId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                String filename;
                // SAVING is set here, and savePlaylist sets it again. A rejected input still ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getSharedPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread before the intent is queued, so it can reach a load
                // or expand that the worker thread is running. The flag is never cleared on this
                // instance.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and its onDestroy cancels whatever is still pending
                // or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued through super, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
