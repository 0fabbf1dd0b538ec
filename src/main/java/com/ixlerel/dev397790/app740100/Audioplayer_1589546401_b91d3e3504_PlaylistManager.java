/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome to in-process listeners through LocalBroadcastManager
 * broadcasts. A playlist that loads or expands is published in the static sharedPlaylist, which
 * ACTION_EXPAND and ACTION_SAVE then read, so a load or a setSharedPlaylist call must come before
 * them. Every phase change goes through setStatus, which keeps the status in a field and also in
 * private SharedPreferences, so the static query helpers work without a service instance.
 * ACTION_CANCEL is caught in onStartCommand on the main thread, where it marks the running loader
 * or expander cancelled while the worker thread is still busy.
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

public class Audioplayer_1589546401_b91d3e3504_PlaylistManager extends IntentService {
    private final static String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589546401_b91d3e3504.PlaylistManager.";
    public final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public final static String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public final static String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public final static String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public final static String PLAYLIST_OPERATION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Used only as the SharedPreferences file name that holds the persisted status, not as an
     * intent action.
     */
    private final static String ACTION_PREFERENCES = "com.ixlerel.dev397790.app740100.Audioplayer_1589546401_b91d3e3504.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    public final static String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Has no effect when EXTRA_FILENAME is empty, because onHandleIntent clears saveAfter in that
     * case.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread. Nothing in this class resets
     * cancelled, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status. sendError and the PLAYLIST_NOT_LOADED broadcast read
     * it to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives the service instance between intents and other classes in the package
     * can read it. It holds the playlist most recently broadcast as loaded or expanded.
     */
    private static Playlist sharedPlaylist;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Reads the persisted status rather than asking a live service, so the answer is available
     * even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. Enum valueOf throws IllegalArgumentException if the
     * stored string is not the name of a PlaylistStatus constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(ACTION_PREFERENCES, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when
     * maxAgeMillis > 0, so a saved playlist of any age loads. Intents built without this extra get
     * the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589546401_b91d3e3504_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1589546401_b91d3e3504_PlaylistManager() {
        // The string passed to super is the name IntentService gives its worker thread.
        super("Audioplayer_1589546401_b91d3e3504_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // After stopSelf, super.onStartCommand still queues the cancel intent, and
            // onHandleIntent treats it as a no-op.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one
                // day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(filename == null ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked only after loadPlaylist returns. A cancel that
                    // arrives after a successful load still yields CANCELLED_LOADING, and no
                    // PLAYLIST_LOADED broadcast is sent.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    } else if (playlist != null) {
                        sendPlaylistLoaded(filename, playlist);
                    } else {
                        // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING. If the loader expired or failed without throwing, it is
                        // set to ERROR_LOADING here.
                        if (status == PlaylistStatus.LOADING) {
                            setStatus(PlaylistStatus.ERROR_LOADING);
                        }
                        final Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reading the static into a local once means a setSharedPlaylist call during
                // expansion does not change which playlist is expanded.
                final Playlist playlist = sharedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The resource IDs default to 0. Resources.getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist, so callers must
                    // supply all four IDs.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in a field so that onStartCommand and
                            // onDestroy can cancel it while addTracks is running.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            final String[] files, titles, descriptions, trackTypes;
                            if (expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                // The playlist-level fields are copied across so the expanded
                                // playlist keeps the source's format, options, metadata and owner.
                                // Only the tracks come from the four resource arrays.
                                expander.source = playlist.source;
                                expander.format = playlist.format;
                                expander.options = playlist.options;
                                expander.metadata = playlist.metadata;
                                expander.ownerClassName = playlist.ownerClassName;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before success, so a cancel during addTracks wins
                    // even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // The status is set before broadcasting so receivers that call isExpanding
                        // already see EXPANDED. sendPlaylistExpanded then replaces sharedPlaylist,
                        // and any save runs in the same intent, moving the status on to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        sendPlaylistExpanded(expandedPlaylist);
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = sharedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null sharedPlaylist or a missing filename ends in an ERROR_SAVING broadcast
                // from savePlaylist.
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // the cancel action is checked directly in onStartCommand(), so no need to do anything here
            }
        }
    }

    /**
     * Returns null when the playlist is stale, missing, cancelled, failed or unreadable, and
     * leaves the status that onHandleIntent reports. now is taken before load runs, so loading
     * time does not count toward age. Example: with maxAgeMillis 86,400,000 and a timestamp
     * 90,000,000 ms before now, age exceeds the limit and the result is STALE. A timestamp later
     * than now gives a negative age, which is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        PlaylistStatus errorStatus = null;
        // The loader is stored in a field so a cancel can set its state while load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The AudioService callback is skipped if a cancel arrived during the
                        // load.
                        if (!cancelled) AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            if (errorStatus != null) {
                setStatus(errorStatus);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Any failure, including a null playlist or an empty or null filename, sets ERROR_SAVING and
     * sends an error broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The playlist is wrapped in a PlaylistLoader so its save method can write the file.
            // Reusing the loader field lets onDestroy see it, though onDestroy leaves it running
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    // SAVED is persisted before the broadcast goes out, so receivers that query
                    // the status see the finished save.
                    sendPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }

    /**
     * The field is updated before persisting, so sendError and the broadcasts report this status
     * even if the preferences write is skipped.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(ACTION_PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is on disk
                // before the next step runs.
                editor.commit();
            }
        }
    }

    private void sendPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(PLAYLIST_LOADED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // sharedPlaylist is set before the broadcast so receivers that call getSharedPlaylist
            // get the new playlist.
            sharedPlaylist = playlist;
            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistLoadedIntent);
        }
    }

    private void sendPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            final Intent playlistExpandedIntent = new Intent();
            playlistExpandedIntent.setAction(PLAYLIST_EXPANDED);
            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sharedPlaylist = expandedPlaylist;
            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(playlistExpandedIntent);
        }
    }

    private void sendPlaylistSaved(String filename) {
        final Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    /**
     * EXTRA_STATUS carries the current status field, so callers must call setStatus first for the
     * broadcast to report the right reason.
     */
    private void sendError(String filename, String playlistId) {
        final Intent operationErrorIntent = new Intent();
        operationErrorIntent.setAction(PLAYLIST_OPERATION_ERROR);
        operationErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        operationErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            operationErrorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            operationErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(operationErrorIntent);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while a save is in progress, so destroying the service does
        // not abandon the write. A pending or running expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
