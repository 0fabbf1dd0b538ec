/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A load reads a playlist file, rejects
 * it when it is older than the allowed age, and on success stores it in the static
 * currentPlaylist. An expand rebuilds that stored playlist with tracks from four string-array
 * resources and can then save it, while a save writes the stored playlist to a file. Each status
 * change is kept both in a volatile field and in private SharedPreferences, which the static
 * helpers read back so other components can ask whether work is in progress. A cancel intent, seen
 * on the main thread in onStartCommand, flags the service and the active loader or builder, so the
 * worker's later checks report a cancelled status.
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

public class Audioplayer_1589552315_6c9b73299d_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts all start with getActionPrefix, so each full string is the prefix
     * followed by a suffix such as "action.LOAD".
     */
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * These are sent only through LocalBroadcastManager, so receivers must register with that
     * manager and match both the action and CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Carries PlaylistStatus.name() in NOT_LOADED and ERROR broadcasts, so receivers can map it
     * back to the enum with valueOf.
     */
    public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";

    public static final String PREF_SHARED_PREFS = "com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager";

    /**
     * Key under which setStatus persists the latest status name in the PREF_SHARED_PREFS file.
     */
    static final String PREF_STATUS = "STATUS";

    /**
     * Used when a load intent gives no age limit. For example, a file stamped 25 hours before the
     * request has an age of 90000000 ms, which is above 86400000, so it is reported STALE.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; //= 24 hrs
    private static final String TAG = "Audioplayer_1589552315_6c9b73299d_PlaylistManager";

    /**
     * Shared by every instance and by callers of getCurrentPlaylist and setCurrentPlaylist. Load
     * and expand replace it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.";
    }

    /**
     * The volatile fields are written by onStartCommand on the main thread and read by
     * onHandleIntent on the worker thread.
     */
    private volatile boolean cancelled;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save, so that cancellation and onDestroy can reach
     * whichever one is active.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set only during an expand. Calling cancel() on it makes the later isCancelled check report
     * CANCELLED_EXPANDING.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    public Audioplayer_1589552315_6c9b73299d_PlaylistManager() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that every broadcast from the worker uses the same manager. It must
        // exist before onHandleIntent runs.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //if a task is running then cancel it
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action and is ignored.
        if (intent == null) return;
        final String action = intent.getAction();
        Intent broadcastIntent;

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An absent extra means the 24-hour default. A value of zero or less accepts a file of
            // any age, which is what buildLoadIntent sets.
            final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);

            // An empty or missing filename fails before any file access. broadcastError drops a
            // null filename from the broadcast but keeps an empty one.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }

            // A playlist comes back only when it was read; otherwise loadPlaylist has left the
            // status (STALE, NOT_FOUND or ERROR_LOADING) explaining why.
            final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMilliseconds);

            // Any of the three cancel flags wins over the load result. A cancelled load returns
            // null with its status still LOADING, and this check turns that into
            // CANCELLED_LOADING.
            if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) &&
                    (playlistBuilder == null || !playlistBuilder.isCancelled())) {

                if (loadedPlaylist == null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is whatever loadPlaylist left, such as STALE or NOT_FOUND,
                    // so receivers learn why nothing was loaded.
                    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    if (loadedPlaylist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced only when the load comes back
                        // uncancelled, just before its id is broadcast.
                        currentPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            boolean saveAfterExpanding = false;
            Playlist expandedPlaylist = null;
            // A local copy of the static field, so a setCurrentPlaylist call from another thread
            // cannot change which playlist is expanded partway through.
            final Playlist currentPlaylist = Audioplayer_1589552315_6c9b73299d_PlaylistManager.currentPlaylist;
            String currentPlaylistId = null;

            if (currentPlaylist != null) {
                currentPlaylistId = currentPlaylist.id;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Each of the four ids must name a string-array resource. The default 0 names none, so
            // callers must pass all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename also passes this test. If the flag is then true, savePlaylist
            // rejects the null name and reports ERROR_SAVING.
            if (!"".equals(filename)) {
                //if boolean extra is not present then false is used
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            // Only the service-wide flag is checked before building, because the builder for this
            // request does not exist yet.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else {
                if (currentPlaylist != null) {
                    Resources res = this.getResources();

                    if (res != null) {
                        // Assigned to the field before tracks are added, so that a cancel arriving
                        // during addTracks can reach this builder.
                        this.playlistBuilder = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);

                        if (playlistBuilder != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);

                            // The new playlist keeps the id, the title and the copied fields of
                            // the current playlist, and gains the tracks from the four arrays.
                            final Playlist.PlaylistBuilder builder = playlistBuilder;
                            builder.context = currentPlaylist.context;
                            builder.defaultDescription = currentPlaylist.defaultDescription;
                            builder.defaultTitle = currentPlaylist.defaultTitle;
                            builder.creationDateText = currentPlaylist.creationDateText;
                            builder.ownerClassName = currentPlaylist.ownerClassName;
                            expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }

            // A cancel during building outranks any built result. The saved id lets the error name
            // the playlist even though currentPlaylist is not replaced.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistId);
            } else {
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // notify Audio Service with the playlist that was expanded
                    AudioService.onPlaylistExpanded(currentPlaylist);
                    if (expandedPlaylist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only at this point does the expanded playlist become current, so later
                        // saves and expands use it.
                        Audioplayer_1589552315_6c9b73299d_PlaylistManager.currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Saving runs on the same worker after the expanded broadcast and sends its
                    // own SAVED or ERROR broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            final Playlist currentPlaylist = Audioplayer_1589552315_6c9b73299d_PlaylistManager.currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves the static playlist as it is at this moment. A null playlist or filename ends
            // in ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the loader and
        // builder while the worker is still busy with an earlier intent.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // The cancel intent is still passed to super below and later reaches
                // onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the file loaded, was not cancelled and is within the age
     * limit. Every other outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist loadedPlaylist = null;

        if (playlistLoader != null) {
            try {
                // The clock is read before loading, so age is measured from when the request
                // started. With a limit of 86400000, a timestamp 3600000 ms before now gives an
                // age of 3600000 and passes.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // A negative age, from a timestamp later than now, counts as stale unless the
                    // limit is zero or less.
                    long age = now - playlistLoader.timestamp;
                    // check playlist age. If age is not set then all playlists are considered valid
                    if ((maxAgeInMilliseconds <= 0) ||
                            ((age >= 0) && (age <= maxAgeInMilliseconds))) {
                        // Loads playlist from the file into a new Playlist object
                        loadedPlaylist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // send loaded playlist to Audio Service
                        if (!cancelled) AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is caught before the broader IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Replaces playlistLoader with one that wraps the given playlist, so onDestroy and cancel then
     * see the save's loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again here because expand calls this method directly while its status is
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) return;

            try {
                this.playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);

                // Returning here keeps a successful save from falling through to the error report
                // below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the preferences always get the same value, so the static readers and this
     * instance agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = Audioplayer_1589552315_6c9b73299d_PlaylistManager.getPreferences(this);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker, so a reader calling isLoading right
                // afterwards sees the new status.
                editor.commit();
            }
        }
    }

    private static SharedPreferences getPreferences(ContextWrapper contextWrapper) {
        return contextWrapper.getSharedPreferences(PREF_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the current status, so setStatus must be called first. A null filename or id is
        // left out rather than sent as an extra.
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status, so it answers from any context without needing an instance of
     * the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here as well, while SAVING does not.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A missing key gives UNKNOWN. Stored values always come from name() in saveStatus, so valueOf
     * maps them back to the same constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = getPreferences(contextWrapper);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file regardless of its timestamp.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1589552315_6c9b73299d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Replaces the shared playlist directly, and a load or expand that finishes later overwrites
     * it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
