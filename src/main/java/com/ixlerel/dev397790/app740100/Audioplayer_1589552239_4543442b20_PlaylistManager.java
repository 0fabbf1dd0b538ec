/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one queued intent at a
 * time. Each phase sets a status that is kept both in memory and in SharedPreferences, and the
 * outcome goes out as a local broadcast. A load reads a file and rejects it if it is too old; a
 * successful load or expand becomes the static current playlist, which later expand and save
 * requests work on. A cancel request is handled at once on the main thread by setting volatile
 * flags that the worker checks between steps. Static helpers let other components read the
 * persisted status.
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

public class Audioplayer_1589552239_4543442b20_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names all start with the string returned by getActionPrefix, while the
     * extra keys use a shorter prefix without the class segment.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PREFS_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and can be read by package code through
     * getCurrentPlaylist. It is replaced only when a load or expand is broadcast, or through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These four fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;

    /**
     * Receivers can use this to recognise every action and broadcast name of this service.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app740100.Audioplayer_1589552239_4543442b20.PlaylistManager.";
    }

    public Audioplayer_1589552239_4543442b20_PlaylistManager() {
        super(Audioplayer_1589552239_4543442b20_PlaylistManager.class.getSimpleName());
    }

    /* package */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589552239_4543442b20_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a playlist of any age
        // is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel is acted on here instead of waiting in the queue, because the worker handles
        // intents one at a time and could be busy with the load or expand being cancelled. The
        // cancel intent is still passed to super, but onHandleIntent matches no branch for it.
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
    public void onDestroy() {
        // While saving, the loader holds the playlist being written, so it is not cancelled; an
        // expander that is pending or running is cancelled in any status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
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
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the max age is 24 hours (1000 * 60 * 60 * 24 = 86,400,000
                // ms).
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load returns because a cancel can arrive during it. A
                    // cancel wins over a successful result, so no loaded broadcast is sent and the
                    // current playlist is not replaced.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        // This also makes the loaded playlist the current one.
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // A null playlist here may mean NOT_FOUND, STALE or ERROR_LOADING, so
                        // receivers should read the status extra.
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        messageIntent.putExtra(EXTRA_STATUS, status.name());
                        messageIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(messageIntent);
                    }
                } else {
                    // A null or empty filename fails at once with ERROR_LOADING, without creating
                    // a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so that a change to the static field during the build cannot
                // swap the source playlist partway through.
                final Playlist playlistToExpand = currentPlaylist;
                String originalPlaylistId = null;
                Playlist expandedPlaylist = null;
                if (playlistToExpand != null) {
                    originalPlaylistId = playlistToExpand.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string is excluded here. A null filename still lets doSave be
                    // true, and savePlaylist then ends with ERROR_SAVING.
                    final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled || playlistToExpand == null) {
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistToExpand.id);
                            return;
                        }
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the source's id, title and metadata; its
                            // tracks come from the four string-array resources named by the
                            // extras.
                            expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.randomPlay = playlistToExpand.randomPlay;
                                expander.title = playlistToExpand.title;
                                expander.isPublic = playlistToExpand.isPublic;
                                expander.creationDate = playlistToExpand.creationDate;
                                expander.ownerClassName = playlistToExpand.ownerClassName;
                                expandedPlaylist = expander
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // A cancel that arrives during the build is caught here, so the built playlist
                    // is dropped and not broadcast.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                        return;
                    }
                    // The order matters: the expanded broadcast makes the new playlist current
                    // before it is saved. AudioService is passed the source playlist, not the
                    // expanded one.
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlistToExpand);
                        broadcastPlaylistExpanded(filename, expandedPlaylist);
                        if (doSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                        return;
                    }
                }
                // Reached when there is no current playlist, when getResources returns null, or
                // when the build returns null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, originalPlaylistId);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this intent runs, which may be null;
                // savePlaylist reports that as ERROR_SAVING.
                final Playlist playlistToSave = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            }
        }
    }

    /**
     * Returns a playlist only when the file loads without failure or cancel and is fresh enough;
     * every other outcome returns null and is recorded only in the status. The time is taken
     * before the load, so the time the load takes does not count toward the age. Example: with the
     * 86,400,000 ms default, a file whose timestamp is 90,000,000 ms before that time is STALE. A
     * timestamp later than that time gives a negative age, which is also STALE unless the check is
     * off.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load that did not fail leaves the status at LOADING; the caller then
                // sees the cancel and sets CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long lastModified = loader.timestamp;
                    final long age = now - lastModified;
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the load only if no cancel request has been
                        // received by this point.
                        if (!cancelled) AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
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

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the worker goes
                // on to its next step.
                editor.commit();
            }
        }
    }

    /**
     * The in-memory value feeds the status extra in broadcasts; the persisted copy is what the
     * static status helpers read.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean hasError = false;
        if (playlist == null || filename == null || "".equals(filename)) {
            hasError = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader now wraps the playlist being saved; onDestroy relies on the SAVING status
            // to leave it alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    hasError = true;
                }
            }
        }
        // An invalid argument or a write error ends in ERROR_SAVING and an error broadcast that
        // carries the filename.
        if (hasError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is made current before the broadcast is sent, so a receiver that calls
            // getCurrentPlaylist sees the new one.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            // Only the playlist id is sent; receivers get the playlist itself through
            // getCurrentPlaylist.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is whatever status was set last, so callers set the failure status
        // before calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /* package */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /* package */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /* package */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // These helpers read the persisted status, not the in-memory field, so any component with
        // a context can use them. A status written earlier stays in effect until a later phase
        // overwrites it.
        final PlaylistStatus savedStatus = readStatus(context);
        return savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING;
    }

    /* package */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus savedStatus = readStatus(context);
        return savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING;
    }

    /* package */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus savedStatus = readStatus(context);
        return savedStatus == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = context.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(
                    sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

}
