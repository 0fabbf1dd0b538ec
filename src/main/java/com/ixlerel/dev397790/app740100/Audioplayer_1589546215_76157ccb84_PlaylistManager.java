/*
 * Runs playlist loading, expansion and saving one request at a time on an IntentService worker
 * thread, choosing the work from the intent's action. Results go out as local broadcasts, and each
 * status change is also written to private SharedPreferences so that the static isLoading,
 * isSaving and isExpanding queries can read it from any context without a service instance. A
 * loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE then
 * work on, so a LOAD or a setCurrentPlaylist call has to come first. CANCEL is caught in
 * onStartCommand on the main thread, where it flags the instance, cancels the active loader and
 * expander, and asks the service to stop.
 */
package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev397790.app740100.Playlist.PlaylistExpander;
import com.ixlerel.dev397790.app740100.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589546215_76157ccb84_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names start with this prefix, which getPrefix exposes, but the EXTRA_
     * keys below use a different prefix, so they cannot be built from getPrefix().
     */
    private static final String PREFIX = "com.ixlerel.dev397790.app740100" + ".Audioplayer_1589546215_76157ccb84" + ".PlaylistManager.";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Only one key, PREF_KEY_STATUS, is stored in this preferences file; it holds the enum name of
     * the last status set.
     */
    private static final String PLAYPLIST_MANAGER_SHARED_PREFS_NAME = "com.ixlerel.dev397790.app740100" + ".Audioplayer_1589546215_76157ccb84" + ".PlaylistManager";

    private static final String PREF_KEY_STATUS = "STATUS";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager"
            + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra" + ".SAVE_AFTER_EXPANDING";

    /**
     * Static, so it is shared by every instance and outlives a destroyed service while the process
     * lives; LOAD, EXPAND and setCurrentPlaylist replace it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
     * thread, so volatile makes their writes to these fields visible across threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loader = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Only onStartCommand writes this, and only to true; within one instance it is never reset, so
     * every later LOAD or EXPAND in that instance ends as cancelled.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1589546215_76157ccb84_PlaylistManager() {
        super("Audioplayer_1589546215_76157ccb84_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so any saved copy is accepted;
     * without this extra, onHandleIntent would fall back to a 24-hour limit.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(Audioplayer_1589546215_76157ccb84_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1589546215_76157ccb84_PlaylistManager.class);
        intent.putExtra(Audioplayer_1589546215_76157ccb84_PlaylistManager.EXTRA_FILENAME, fileName);
        intent.putExtra(Audioplayer_1589546215_76157ccb84_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the copy is stale, missing or unreadable, or when the loader reports
     * cancel or failure. A reported failure sets ERROR_LOADING; on a cancel the status stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // Kept in a field rather than a local so that onStartCommand and onDestroy can cancel this
        // load from the main thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            Playlist playlist = null;
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // call. For example, with maxAgeMillis 86,400,000 and a copy saved 3,600,000 ms
                // earlier, the age is 3,600,000 and the copy is accepted; a copy saved 25 hours
                // earlier gives 90,000,000 and becomes STALE, as does a negative age from a
                // timestamp later than now.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long savedAt = loader.timestamp;
                    long cacheAge = now - savedAt;
                    if (maxAgeMillis <= 0 || (cacheAge >= 0 && cacheAge <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // FRESH is set even after a cancel, but AudioService is only told about
                        // the playlist when the cancel flag is still false.
                        if (!cancelled) AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        }
        return null;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589546215_76157ccb84_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Null or empty input is reported as ERROR_SAVING with an error broadcast and nothing is
     * written. Otherwise the loader field is replaced by one wrapping the playlist, and status
     * moves from SAVING to SAVED or ERROR_SAVING, each with its broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * The field is updated first, so broadcasts sent right after this call carry the new status;
     * the persisted copy is what the static queries read.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the stored status is already updated when setStatus
     * returns, and readStatus on another context sees it at once.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences =
                this.getSharedPreferences(PLAYPLIST_MANAGER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString(key, status.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * The current status name is added so receivers can tell which step failed or was cancelled;
     * the file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A stored status changes only on the next setStatus call, so if the process ends
     * mid-expansion these queries keep reporting EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * True for EXPANDING as well as for LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * True for EXPANDING as well as for SAVING.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when the key was never written; Enum.valueOf throws IllegalArgumentException
     * if the stored text is not a PlaylistStatus name.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PLAYPLIST_MANAGER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so none of them may run before onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while status is SAVING, so a save in progress is not cut
        // short; otherwise a pending or running loader is stopped by setting its state directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers queued intents here one at a time on a single worker thread, so
        // one request is handled at a time within an instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so even an invalid request
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86,400,000 ms, which is 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // A cancel wins even when a playlist came back: status becomes
                    // CANCELLED_LOADING, an error is broadcast and currentPlaylist is left as it
                    // was. The expander checked here can be one left over from an earlier EXPAND
                    // in the same instance.
                    if ((cancelled)
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist get the newly loaded
                            // playlist.
                            Audioplayer_1589546215_76157ccb84_PlaylistManager.currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        final Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status carried here is STALE, NOT_FOUND or ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion always starts from currentPlaylist; if none is set, status becomes
                // ERROR_EXPANDING and the error broadcast carries neither file name nor playlist
                // id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Each resource id defaults to 0, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four ids
                    // must be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off, but a null name passes this test; with
                    // the save flag set, savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if ((playlist != null)
                                && getResources() != null) {
                            // Stored in a field so that a CANCEL can reach it; the builder takes
                            // over the current playlist's metadata before the four resource arrays
                            // are handed to addTracks.
                            expander = new PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = getResources().getStringArray(filesResId);
                                final String[] titles = getResources().getStringArray(titlesResId);
                                final String[] descriptions = getResources().getStringArray(descriptionsResId);
                                final String[] trackTypes = getResources().getStringArray(trackTypesResId);
                                expander.title = playlist.title;
                                expander.description = playlist.description;
                                expander.subtitle = playlist.subtitle;
                                expander.artwork = playlist.artwork;
                                expander.ownerClassName = playlist.ownerClassName;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expansion throws away the built playlist and leaves
                    // currentPlaylist unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // EXPANDED is set before AudioService is told and before the broadcast, so
                    // both see the new status.
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced by the expanded version before the
                            // broadcast, so a later SAVE writes the expanded tracks.
                            Audioplayer_1589546215_76157ccb84_PlaylistManager.currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get it before
                        // SAVED or the save error, and status moves on from EXPANDED to SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this point; if it is null, savePlaylist
                // records ERROR_SAVING and broadcasts an error.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so a CANCEL takes effect at once
     * instead of waiting behind queued loads or expansions. The intent is still passed to super
     * and queued, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asking the service to stop leads to onDestroy, which also cancels any loader or
                // expander that is still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
