/*
 * Runs playlist load, expand and save jobs one at a time on a background worker, and reports each
 * outcome to in-process listeners as a local broadcast. Callers queue jobs as action intents.
 * onHandleIntent branches on the action, hands file work to loadPlaylist or savePlaylist, and
 * records progress through setStatus. setStatus writes both an in-memory field and a
 * shared-preferences entry, so the static isLoading, isSaving and isExpanding queries can be
 * answered from any context. The finished playlist is held in a static field that load and expand
 * replace just before broadcasting, and a cancel intent is intercepted in onStartCommand on the
 * main thread to flag the loader and builder the worker is using.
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
 * As an IntentService, queued intents reach onHandleIntent one after another on a single worker
 * thread, while onStartCommand and the lifecycle callbacks run on the main thread; fields touched
 * from both sides are therefore volatile.
 */
public class Audioplayer_1589549672_b47294ab6c_PlaylistManager
        extends IntentService {

    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist; the loaded and expanded broadcasts replace it through setCurrentPlaylist
     * just before sending.
     */
    private static Playlist currentPlaylist;

    /**
     * Name of the preferences file holding the persisted status under PREFS_STATUS; saveStatus and
     * the static readStatus must both use this same name.
     */
    private static final String PREFERENCES = "com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager";

    private static final String PREFS_STATUS = "STATUS";

    private static final String ACTION_BASE = "com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager";

    private static final String EXTRA_BASE = "com.ixlerel.dev397790.app740100.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";

    private static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";

    private static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";

    private static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";

    /**
     * Read with a default of one day (24 * 60 * 60 * 1000 = 86,400,000 ms) when absent;
     * createLoadIntent puts 0, which loadPlaylist treats as no age limit.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";

    /**
     * Only honoured when the expand intent also carries a filename that is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + ".broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR = ACTION_BASE + ".broadcast.ERROR";

    /**
     * In-memory copy of the last status passed to setStatus; the error and not-loaded broadcasts
     * send its name, and onDestroy checks it before cancelling the loader.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Used for both reading and writing: loadPlaylist and savePlaylist each replace it with a new
     * loader, and cancel or destroy mark whichever one is current as CANCELLED.
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    /**
     * Set only by a cancel intent on the main thread and polled by the worker between steps;
     * nothing in this class clears it, so it holds for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Builder for the expansion in progress, kept in a field so onStartCommand and onDestroy can
     * cancel it from the main thread.
     */
    private volatile Playlist.PlaylistBuilder expander;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1589549672_b47294ab6c_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Audioplayer_1589549672_b47294ab6c_PlaylistManager");
    }

    /**
     * Every ACTION_* and BROADCAST_* name starts with this prefix, so a receiver can recognise
     * this service's broadcasts by it.
     */
    public static String getActionPrefix() {
        return ACTION_BASE + ".";
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent playlistIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589549672_b47294ab6c_PlaylistManager.class);
        playlistIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load started through
        // this intent accepts a file of any age.
        playlistIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return playlistIntent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status rather than the instance field, so it works without a reference
     * to the running service; EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * commit writes synchronously, so the status is stored before the worker moves to its next
     * step or sends a broadcast.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Every status change goes through here so that the field and the stored copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
        // With no stored status yet, UNKNOWN is returned.
        if (sharedPreferences != null && sharedPreferences.contains(PREFS_STATUS)) {
            String name = sharedPreferences.getString(PREFS_STATUS, status.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the reason from the status name, e.g. NOT_FOUND, CANCELLED_LOADING or
        // ERROR_SAVING; filename and playlist id are added only when known.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts stay inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so only a pending or running load
        // is marked cancelled here.
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status stays LOADING for the whole read; loadPlaylist moves it to FRESH,
                // STALE, NOT_FOUND or ERROR_LOADING, and after a cancellation it stays LOADING
                // until changed below.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // All three cancellation signals are checked after loading, because a cancel
                    // may arrive while the load ran; a cancelled load reports an error with
                    // CANCELLED_LOADING instead of a result.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // Reached for a stale, missing or unreadable file; the broadcast
                            // carries the status that loadPlaylist set.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is rejected before any file is touched.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs an already loaded current playlist; without one the request ends
                // with ERROR_EXPANDING and an error broadcast with no id.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the emptiness test, so the save flag decides alone;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    if (!cancelled) {
                        if (currentPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // The builder starts from the current playlist's id and title, and
                                // the playback settings are copied over. The tracks come from four
                                // string arrays read from the given resource ids.
                                expander = new Playlist.PlaylistBuilder(
                                        currentPlaylist.id, currentPlaylist.title);
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(
                                            descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(
                                            trackTypesResId);
                                    expander.startIndex = currentPlaylist.startIndex;
                                    expander.repeat = currentPlaylist.repeat;
                                    expander.shuffle = currentPlaylist.shuffle;
                                    expander.autoPlay = currentPlaylist.autoPlay;
                                    expander.ownerClassName = currentPlaylist.ownerClassName;
                                    playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // A cancel that arrived before building starts ends the request here and
                        // skips the checks below.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    // The builder's own cancelled flag covers a cancel that arrived while tracks
                    // were being added.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            // EXPANDED is set before the optional save, which then moves the
                            // stored status through SAVING to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(currentPlaylist);
                            // This broadcast also makes the expanded playlist the current one.
                            broadcastPlaylistExpanded(playlist);
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded and is fresh; for a cancelled, failed, stale
     * or missing file it returns null, with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before reading, so a slow read does not add to the file's
                // computed age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    // A cancelled load keeps the LOADING status; the caller turns it into
                    // CANCELLED_LOADING.
                    if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                final long age = now - playlistFile.timestamp;
                // A negative age, from a timestamp later than now, also counts as stale. Example:
                // with maxAge 86,400,000 and a timestamp 100,000,000 ms before now, the age
                // exceeds the limit and the status becomes STALE; with maxAge 0 this test is
                // skipped.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the new playlist only if no cancel has arrived; the
                    // static current playlist is set later, in broadcastPlaylistLoaded.
                    if (!cancelled) AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to yield
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new loader that wraps the playlist; a null playlist, or a null or empty
     * filename, skips the write and reports ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here too because the expand path arrives with status EXPANDED, and onDestroy
            // relies on SAVING to leave this loader uncancelled.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced before sending, so receivers that call
            // getCurrentPlaylist see the new one.
            setCurrentPlaylist(playlist);
            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status, so receivers can tell STALE from NOT_FOUND or ERROR_LOADING.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks for the service to stop; its onDestroy then cancels any loader or builder
                // still pending or running.
                stopSelf();
            }
        }
        // A cancel intent is still handed to super, so it is queued and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
