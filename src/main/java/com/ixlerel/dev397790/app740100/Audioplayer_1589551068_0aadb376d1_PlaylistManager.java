/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager broadcasts that carry a filename,
 * playlist id or status name. A loaded or expanded playlist is kept in a static field, so an
 * expand or save request works on whatever the last load, expansion or setSharedPlaylist call left
 * there. Every status change goes through setStatus, which records it in a volatile field and in
 * private SharedPreferences, so the static query methods can answer from any context wrapper. A
 * cancel request is caught in onStartCommand on the main thread, where it flags the volatile
 * fields that the worker checks between steps.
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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * worker thread and reports the results through local broadcasts.
 */
public class Audioplayer_1589551068_0aadb376d1_PlaylistManager extends IntentService {

	/**
	 * onHandleIntent matches incoming intent actions against these strings; only the load action
	 * has a builder method here.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.CANCEL";

	/**
	 * Every action and broadcast name begins with the string returned by getActionPrefix, so
	 * receivers can build these names from it.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys use a shorter prefix than the action and broadcast names, so they do not start
	 * with getActionPrefix.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the private preferences file; the PLAYLIST_STATUS key in it holds the enum name of
	 * the latest status.
	 */
	private static final String MY_PREFS_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager";
	private static final String PLAYLIST_STATUS = "STATUS";

	// Used when a load request carries no maximum age (one day).
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Static, so it lives across service instances for as long as the process does;
	 * broadcastLoaded, broadcastExpanded and setSharedPlaylist write it, and expand and save
	 * requests read it.
	 */
	private static Playlist sharedPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a cancel request sets this, and nothing here clears it, so it stays true for the rest
	 * of this service instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * IntentService needs a name for its worker thread.
	 */
	public Audioplayer_1589551068_0aadb376d1_PlaylistManager() {
		super("Audioplayer_1589551068_0aadb376d1_PlaylistManager");
	}

    /**
     * Creates an intent that asks this service to load the playlist stored in
     * the given file, regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(context, Audioplayer_1589551068_0aadb376d1_PlaylistManager.class);
        intent.setAction(ACTION_LOAD);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero age turns off the staleness test, because loadPlaylist runs that test only when
        // the maximum age is positive.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default of 86,400,000 ms applies only to load intents that lack this
				// extra; createLoadIntent always sets it.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				// An empty or missing filename fails before any loader is created, and the error
				// broadcast carries ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked after loading returns, so even a loaded playlist is
				// dropped and reported as CANCELLED_LOADING. The expander test can fire on an
				// expander left over from an earlier expand in this instance.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null result covers stale, missing and failed loads; the not-loaded broadcast
				// carries the status name so receivers can tell these apart.
				if (playlist != null) {
					broadcastLoaded(playlist, filename);
				} else {
					broadcastNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist partialPlaylist = sharedPlaylist;
				if (partialPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is captured before expanding so that the later error broadcasts can still
				// name the partial playlist.
				final String partialPlaylistListId = partialPlaylist.id;
				// A missing id extra reads as 0, which Resources cannot resolve, so callers must
				// supply all four array ids.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String saveToFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs a non-empty filename and a true flag. A null filename passes the
				// empty-string test, but savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(saveToFilename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				final Playlist expandedPlaylist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, partialPlaylist.id);
					expandedPlaylist = null;
					return;
				} else {
					expandedPlaylist = expandPlaylist(partialPlaylist, filesResId,
							titlesResId, descriptionsResId, trackTypesResId);
				}
				// The expander can be cancelled while addTracks or build is running; its result is
				// then thrown away.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, partialPlaylistListId);
					return;
				}
				// The status is set first, then AudioService is told about the partial playlist,
				// then the broadcast replaces sharedPlaylist. Saving comes last, so receivers get
				// the expanded broadcast before the saved one.
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(partialPlaylist);
					broadcastExpanded(expandedPlaylist);
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, saveToFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, partialPlaylistListId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever sharedPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = sharedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The save loader is stored in the shared field, where a cancel or onDestroy can reach it;
		// onDestroy leaves it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Loads the playlist from the given file. A playlist older than
	 * maxAgeMillisecs (when positive) is reported as stale and not returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// Time taken before reading. The elapsed time is this value minus
			// loader.timestamp.
			final long fileModifiedMillisecs = System.currentTimeMillis();
			loader.load(this, filename);
			// If the loader was cancelled, no branch matches, so the status stays LOADING and null
			// is returned; onHandleIntent then reports CANCELLED_LOADING.
			if (!loader.isCancelled()
					&& !loader.hasFailed()
					&& maxAgeMillisecs > 0
					&& ((fileModifiedMillisecs - loader.timestamp) < 0
							|| (fileModifiedMillisecs - loader.timestamp) > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
			} else if (!loader.isCancelled() && !loader.hasFailed()) {
				playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is notified only when no cancel request has arrived.
                if (!cancelled) AudioService.onPlaylistLoaded(playlist);
            } else if (!loader.isCancelled() && loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private Playlist expandPlaylist(Playlist partialPlaylist, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Playlist expandedPlaylist = null;
		if (partialPlaylist == null) {
			return expandedPlaylist;
		}
		Resources app_res = getResources();
		if (app_res == null) {
			return expandedPlaylist;
		} else {
			// The expander is stored in the field so that a cancel request or onDestroy can stop
			// it. It copies the partial playlist's id, title and metadata, then adds tracks from
			// the four resource string arrays.
			expander = new Playlist.PlaylistExpander(partialPlaylist.id, partialPlaylist.title);
			if (expander == null) {
				return expandedPlaylist;
			}
			String[] files = app_res.getStringArray(filesResId);
			String[] titles = app_res.getStringArray(titlesResId);
			String[] descriptions = app_res.getStringArray(descriptionsResId);
			String[] trackTypes = app_res.getStringArray(trackTypesResId);
			expander.description = partialPlaylist.description;
			expander.imageUrl = partialPlaylist.imageUrl;
			expander.author = partialPlaylist.author;
			expander.category = partialPlaylist.category;
			expander.ownerClassName = partialPlaylist.ownerClassName;
			expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
		}
		return expandedPlaylist;
	}
	
	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist == null) {
		    return;
        }
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The shared playlist is replaced before sending, so a receiver that calls
        // getSharedPlaylist on receipt sees the new playlist.
        sharedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        sharedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is read when the broadcast is built, so it reflects the last setStatus
        // call.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// Filename and playlist id are optional in error broadcasts; receivers must cope with
		// either being absent.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast method depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel request is handled here, on arrival, because queued intents wait behind the
		// work already running. The cancel intent is still passed to super and queued, and
		// onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not marked cancelled, so an in-flight save keeps its state.
		if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so the stored status matches the field before any broadcast
		// that follows.
		saveStatus(PLAYLIST_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus; saveStatus
	 * writes only enum names.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus pl_status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(MY_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PLAYLIST_STATUS)) {
			pl_status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return pl_status;
	}
	
	/**
	 * Reports true during both loading and expansion.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus pl_status = readStatus(contextWrapper);
        return pl_status == PlaylistStatus.LOADING || pl_status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus pl_status = readStatus(contextWrapper);
		return pl_status == PlaylistStatus.EXPANDING;
	}

    /**
     * Reports true during SAVING, and also during EXPANDING.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus pl_status = readStatus(contextWrapper);
        return pl_status == PlaylistStatus.SAVING || pl_status == PlaylistStatus.EXPANDING;
    }

	public static String getActionPrefix() {
		return "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.";
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * Sets the playlist that the next expand or save request will use.
	 */
	static void setSharedPlaylist(Playlist playlist){
        sharedPlaylist = playlist;
	}
}
