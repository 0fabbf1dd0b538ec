/*
 * Runs playlist work on an IntentService worker thread: load, expand and save intents are handled
 * one at a time in onHandleIntent, while a cancel intent is caught earlier in onStartCommand on
 * the main thread so it can flag a running loader or expander. Each step records a PlaylistStatus
 * both in a field and in SharedPreferences, which lets the static isLoading, isExpanding and
 * isSaving checks answer without a service instance. Results reach listeners as local broadcasts.
 * Loaded or expanded playlists are kept in the static currentPlaylist, which expansion and saving
 * also read.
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

public class Audioplayer_1589545622_3b266e8bc0_PlaylistManager extends IntentService
{
    private static final String PACKAGE_NAME = "com.ixlerel.dev397790.app740100.";
    /**
     * Joined with CLASS_NAME this forms COMPONENT_NAME, so each action string built as
     * COMPONENT_ID + CLASS_NAME + suffix equals COMPONENT_NAME plus the suffix, e.g.
     * COMPONENT_NAME + ".action.LOAD", which is getActionPrefix() + "action.LOAD".
     */
    private static final String COMPONENT_ID = PACKAGE_NAME + "Audioplayer_1589545622_3b266e8bc0.";
    private static final String CLASS_NAME = "PlaylistManager";
    private static final String COMPONENT_NAME = COMPONENT_ID + CLASS_NAME;

    private static final String ACTION_LOAD_SUFFIX = ".action.LOAD";
    private static final String ACTION_EXPAND_SUFFIX = ".action.EXPAND";
    private static final String ACTION_SAVE_SUFFIX = ".action.SAVE";
    private static final String ACTION_CANCEL_SUFFIX = ".action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = COMPONENT_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = COMPONENT_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = COMPONENT_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = COMPONENT_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = COMPONENT_NAME + ".broadcast.ERROR";
    /**
     * Extra keys use PACKAGE_NAME + CLASS_NAME, without the component id that actions and
     * broadcasts carry, so senders must use these exact keys rather than the action prefix.
     */
    private static final String EXTRA_FILENAME = PACKAGE_NAME + CLASS_NAME + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + CLASS_NAME + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + CLASS_NAME + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + CLASS_NAME + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + CLASS_NAME + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + CLASS_NAME + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = PACKAGE_NAME + CLASS_NAME + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + CLASS_NAME + ".extra.PLAYLIST_ID";

    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + CLASS_NAME + ".extra.MAX_AGE_MILLISECS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it applies only when a load intent has no
     * max-age extra, since createLoadIntent always puts 0.
     */
    private static final long   DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Status is stored in this preferences file so static readers in other components see the
     * value the worker last wrote.
     */
    private static final String CONFIG_PREFERENCES_NAME = COMPONENT_NAME;

    private static final String CONFIG_MANAGER_STATUS = "STATUS";

    /**
     * Static so the last loaded or expanded playlist outlives each service instance; expansion
     * uses it as the template and the save action writes it out.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * In-memory status, read by the broadcast senders for their status extra; setStatus keeps it
     * and the persisted copy in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy, on the main thread, mark these as cancelled
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Builds the intent callers start the service with to load a file; the explicit class makes it
     * reach this service, and the max-age extra of 0 turns off the staleness check in
     * loadPlaylist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(COMPONENT_ID + CLASS_NAME + ACTION_LOAD_SUFFIX,
                null, context, Audioplayer_1589545622_3b266e8bc0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); /* indicates that we shouldn't check age (see below) */
        return intent;
    }

    /**
     * Returns the playlist only when the load succeeded, was not cancelled and is fresh enough;
     * otherwise null, with status set to STALE, ERROR_LOADING or NOT_FOUND, or left at LOADING
     * when the loader was cancelled, which onHandleIntent then reports.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before loading, so the age is measured from when the request
                // started.
                long millis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageOfPlaylistSaved = millis - loader.timestamp;
                    // Example: saved 2 h ago with the 24 h default gives 7,200,000 < 86,400,000,
                    // so it counts as fresh; a timestamp in the future gives a negative age and
                    // counts as stale; a max age of 0 skips the check.
                    if (maxAgeMilliSecs > 0 && (ageOfPlaylistSaved < 0 || ageOfPlaylistSaved > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service hears of the playlist only if no cancel arrived during
                        // the load; the caller still gets the playlist back.
                        if (!cancelled) AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Listeners can build broadcast and action names from this prefix, e.g. prefix +
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
        return COMPONENT_NAME + ".";
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist currentPlaylist) { Audioplayer_1589545622_3b266e8bc0_PlaylistManager.currentPlaylist = currentPlaylist; }

    public Audioplayer_1589545622_3b266e8bc0_PlaylistManager() {
        super("Audioplayer_1589545622_3b266e8bc0_PlaylistManager");
    }

    /**
     * Succeeds only with a non-null playlist and a non-empty filename; on success it sends
     * PLAYLIST_SAVED and returns early, and every other path, including an IOException, ends in
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSavedBroadcast(filename);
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
     * Writes the field first and then commits to preferences synchronously, so by the time a
     * broadcast goes out the static checks already see the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(CONFIG_MANAGER_STATUS, status);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        // send broadcast with filename extra to inform listeners
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here as well as in isSaving, since an expand request may end by saving.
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
     * Returns UNKNOWN when nothing has been stored yet; a stored name is turned back into the enum
     * with valueOf.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(CONFIG_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(CONFIG_MANAGER_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(CONFIG_MANAGER_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(CONFIG_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set here before any intent is handled, since every send method uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel can reach
     * work already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((COMPONENT_ID + CLASS_NAME + ACTION_CANCEL_SUFFIX).equals(action)) {
                // The flag is checked by loadPlaylist and onHandleIntent; the loader's state is
                // set directly and the expander is asked to cancel.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels pending or running
                // work.
                stopSelf();
            }
        }
        // The intent is still passed on, so the cancel is queued for onHandleIntent as well.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread, one intent at a time; each branch sets a starting status first so
     * the static checks report work in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((COMPONENT_ID + CLASS_NAME + ACTION_LOAD_SUFFIX).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents from createLoadIntent carry 0 here; only intents without the extra get
                // the one-day default.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation wins over any result: even a loaded playlist is discarded and
                    // reported as CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (playlist != null) {
                        sendPlaylistLoadedBroadcast(filename, playlist);
                    } else {
                        // A null playlist with no cancel means STALE, NOT_FOUND or a failed load;
                        // the not-loaded broadcast carries that status.
                        sendPlaylistNotLoadedBroadcast(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if ((COMPONENT_ID + CLASS_NAME + ACTION_EXPAND_SUFFIX).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so a change of the static field during this branch does not
                // switch templates mid-expansion.
                Playlist _template = currentPlaylist;
                if (_template != null) {
                    String templateId = _template.id;
                    // A missing extra gives id 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the extra set to true and a filename that is
                    // not empty; a null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, _template.id);
                    } else if (_template != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander copies the template's id, title and metadata and gets
                            // its tracks from the four string arrays read below.
                            expander = new Playlist.PlaylistExpander(_template.id, _template.title);
                            if (expander != null) {
                                expander.description = _template.description;
                                expander.author = _template.author;
                                expander.imageUrl = _template.imageUrl;
                                expander.copyright = _template.copyright;
                                expander.ownerClassName = _template.ownerClassName;
                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] = res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The field holds CANCELLED_EXPANDING here only when the early cancel branch
                    // ran, since otherwise EXPANDING was set and nothing changed it, so this
                    // avoids a second error broadcast.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expansion started.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, templateId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service is told with the template; the broadcast that follows
                        // makes the expanded playlist the current one before the optional save of
                        // it.
                        AudioService.onPlaylistExpanded(_template);
                        sendPlaylistExpandedBroadcast(playlist);
                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, templateId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if ((COMPONENT_ID + CLASS_NAME + ACTION_SAVE_SUFFIX).equals(action)) {
                // savePlaylist sets SAVING again, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if ((COMPONENT_ID + CLASS_NAME + ACTION_CANCEL_SUFFIX).equals(action)) {

            }
        }
    }

    /**
     * The status extra takes the current field, so callers set the failure status before calling;
     * a null filename or id is left out.
     */
    private void sendErrorBroadcast(String filename, String templateId) {
        // send broadcast with filename extra to inform listeners
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (templateId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, templateId);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
        // send broadcast with filename extra to inform listeners
        Intent intent = null;
        if (playlist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is updated before sending, so receivers can read it with
            // getCurrentPlaylist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sent when a load ended without a playlist and without a cancel; the status extra tells
     * STALE, NOT_FOUND and ERROR_LOADING apart.
     */
    private void sendPlaylistNotLoadedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistExpandedBroadcast(Playlist playlist) {
        Intent intent = null;
        if (playlist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the expanded playlist becomes current before receivers are told its
            // id.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        // While a save is running the loader is left alone so the write is not cut off; an
        // expander that is pending or running is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            /* only told to cancel loader if we are not saving */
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
}
