/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports their outcome through local broadcasts. Each step writes a PlaylistStatus both to a
 * volatile field and to shared preferences, so the static query methods can read progress from any
 * context without a service instance. A load reads a file through Playlist.PlaylistLoader and
 * checks its age. An expand builds a new playlist from the static current playlist plus tracks
 * from string-array resources, and can then save it. A cancel intent is caught in onStartCommand
 * on the main thread, and the worker checks the flags it sets once the running step returns.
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

public class Audioplayer_1589545475_e08a34d7c0_PlaylistManager extends IntentService {
	/**
	 * The prefix ends with a dot, and every action and broadcast name is built as this prefix plus
	 * a suffix.
	 */
	static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0" + ".PlaylistManager.";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered with it in this
	 * process get them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private LocalBroadcastManager broadcaster;

	// keys for extra data
	static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	static final String EXTRA_TRACK_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TRACK_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Used only when a load intent has no max-age extra: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long TIMEOUT_MILLISECS_DEFAULT = 86400000; // one day

	// loader doing the work
	private volatile Playlist.PlaylistLoader store;

	// builder doing the work
	private volatile Playlist.PlaylistExpander builder;

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read by the worker; nothing in this class
	 * clears it again.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any single service instance; expand and save read it, and a
	 * successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1589545475_e08a34d7c0_PlaylistManager() {
		super("Audioplayer_1589545475_e08a34d7c0_PlaylistManager");
	}

	static Intent createLoadIntent(Context context,
			String fileName) {
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1589545475_e08a34d7c0_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist skip the age check, so a playlist loaded through this
		// intent is never reported as stale.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	/**
	 * Returns null when cancelled, failed, stale, missing or unreadable. On cancel the status
	 * stays as the caller left it.
	 */
	private Playlist loadPlaylist(final String fileName,
			final long timeoutMillisecs) {
		Playlist playlist = null;
		store = new Playlist.PlaylistLoader();
		if (store == null)
			return null;
		try {
			// The current time is taken before the file is read, so the age is measured from when
			// the request started.
			long now = System.currentTimeMillis();
			store.load(this, fileName);
			// A failed load sets ERROR_LOADING and returns null; a cancelled load returns null
			// without changing the status.
			if (store.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (store.isCancelled() || store.hasFailed())
				return null;

			final long diff = now - store.timestamp;
			// With a timeout of 5000 ms, a file stamped 1000 ms ago gives diff 1000 and counts as
			// FRESH, while one stamped 6000 ms ago counts as STALE; a future timestamp gives a
			// negative diff, which is STALE unless the timeout is 0 or less.
			if (timeoutMillisecs <= 0 || diff >= 0
					&& timeoutMillisecs >= diff) {
				playlist = store.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// Only AudioService is told here; the LOADED broadcast is sent later by
				// onHandleIntent.
				if (!cancelled) AudioService.onPlaylistLoaded(playlist);
			} else
				setStatus(PlaylistStatus.STALE);
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * @return the action prefix, ending with a dot
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1589545475_e08a34d7c0_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty name fails at once with ERROR_SAVING and an error
		// broadcast, and the store is left untouched.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The store is replaced before saving, and onDestroy skips cancelling it while the status
		// is SAVING.
		store = new Playlist.PlaylistLoader(playlist);
		if (store == null)
			return;
		try {
			store.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * The value is written to both places so the static queries, which only read prefs, match the
	 * worker's view.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusToPrefs(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatusToPrefs(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so each status change is on disk before the next
				// step runs.
				editor.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The error broadcast carries the current status name, so receivers can tell which step
		// failed; the file name and id are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		// The value comes from prefs, not a running instance, so it can be left over from an
		// earlier run that never reached a final status.
		return readStatusFromPrefs(context) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatusFromPrefs(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatusFromPrefs(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	private static PlaylistStatus readStatusFromPrefs(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		// Returns UNKNOWN when the key is absent; valueOf throws IllegalArgumentException for a
		// string that is not a PlaylistStatus name.
		if (prefs != null && prefs.contains(STATUS_KEY))
			retVal = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		return retVal;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this field, and the service lifecycle runs onCreate before
		// any onHandleIntent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running or pending loader is marked cancelled, except while saving, so a save keeps
		// its store unchanged.
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isRunning() || store.isPending()))
			store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		if (builder != null && (builder.isRunning() || builder.isPending()))
			builder.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the file name is checked, so isLoadingOrExpanding
				// reports true from the start of the request.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long timeoutMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, TIMEOUT_MILLISECS_DEFAULT);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist playlist = loadPlaylist(fileName, timeoutMillisecs);
				// Cancellation is checked only after loadPlaylist returns, and any of the three
				// flags takes priority over a loaded playlist.
				if (cancelled
						|| store != null && store.isCancelled()
						|| builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				if (playlist != null) {
					// loaded successfully
					if (playlist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast is sent, so a receiver
						// that calls getCurrentPlaylist sees the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					// no exception, but null playlist object?
					// broadcast failure of playlist load with status and
					// filename
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is STALE, NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				final Playlist oldPlaylist = currentPlaylist;
				String playlistId = null;
				// Expanding needs a current playlist; without one, ERROR_EXPANDING is broadcast
				// with neither a file name nor an id.
				if (oldPlaylist != null)
					playlistId = oldPlaylist.id;
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final int filesResId = intent.getIntExtra(EXTRA_TRACK_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TRACK_TITLES_RES_ID, 0);
				final int descResid = intent.getIntExtra(EXTRA_TRACK_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// This is false when the flag is missing or the name is empty; a null name passes
				// this check, and savePlaylist then ends in ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(fileName)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);
				if (cancelled) {
					newPlaylist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else if (oldPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// The expander is built from the old id and title, and the lines below
						// copy the other properties before the four resource arrays are added as
						// tracks.
						builder = new Playlist.PlaylistExpander(
								oldPlaylist.id, oldPlaylist.title);
						if (builder != null) {
							final String[] files = res
									.getStringArray(filesResId);
							final String[] titles = res
									.getStringArray(titlesResId);
							final String[] descriptions = res
									.getStringArray(descResid);
							final String[] trackTypes = res
									.getStringArray(typesResId);
							// carry the old playlist's properties over
							final Playlist.PlaylistExpander expander = builder;
							expander.description = oldPlaylist.description;
							expander.coverImage = oldPlaylist.coverImage;
							expander.category = oldPlaylist.category;
							expander.options = oldPlaylist.options;
							expander.ownerClassName = oldPlaylist.ownerClassName;
							newPlaylist = expander.addTracks(files,
									titles, descriptions, trackTypes).build();
						}
					}
				}

				// A builder cancelled from onStartCommand is only noticed after build returns, and
				// it overrides a playlist that was built.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// notify AudioService that the playlist was expanded
					AudioService.onPlaylistExpanded(oldPlaylist);
					if (newPlaylist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = newPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								newPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpanding) {
						// save with file name provided as extra param
						savePlaylist(newPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Save writes the static current playlist; the intent supplies only the file name.
				Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here because onStartCommand runs on the main thread at once, while
			// onHandleIntent would queue it behind the work it is meant to stop.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf() with no start id stops the service even when other intents are still
				// queued.
				stopSelf();
			}
		}
		// The super call still queues this intent for onHandleIntent, whose cancel branch does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
