/*
 * Loads, expands and saves one playlist on a background worker thread, one queued request at a
 * time, and reports each outcome through local broadcasts. Callers build intents from the action
 * and extra constants, and onHandleIntent dispatches on the action. Each branch records its
 * progress as a PlaylistStatus through setStatus, which keeps it both in a field and in shared
 * preferences, so the static query helpers can read it from any context. The playlist that was
 * loaded or expanded is held in a static field that the rest of the process shares. A cancel
 * intent is caught in onStartCommand on the main thread, which flags the active loader or expander
 * so that the worker branch reports a cancelled status.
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

public class Audioplayer_1589549758_feffe08795_PlaylistManager
			extends IntentService {

	static final String ACTION_PREFIX =
			"com.ixlerel.dev397790.app740100.Audioplayer_1589549758_feffe08795.PlaylistManager.";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";


	static final String EXTRA_PREFIX =
			"com.ixlerel.dev397790.app740100.PlaylistManager.";
	static final String EXTRA_FILENAME =
			EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS =
			EXTRA_PREFIX + "extra.STATUS";
	/**
	 * This and the next three extras name string-array resources that hold parallel lists of
	 * files, titles, descriptions and track types for ACTION_EXPAND; a missing extra is read as 0.
	 */
	static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	/**
	 * This is honoured only when the filename extra is not an empty string, as tested in the
	 * expand branch.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";

	static final String PREF_PREFIX =
			"com.ixlerel.dev397790.app740100.Audioplayer_1589549758_feffe08795.PlaylistManager";
	static final String PREF_STATUS = "STATUS";

	/**
	 * It is assigned in onCreate, so broadcasts can only be sent after the service has been
	 * created.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once set, it is never cleared, so later requests handled by the same service instance also
	 * see it.
	 */
	private volatile boolean cancelled;
	/**
	 * The field is static so the playlist outlives this service instance, which IntentService
	 * stops once its queue is empty.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1589549758_feffe08795_PlaylistManager() {
		super("Audioplayer_1589549758_feffe08795_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
	 * maxAgeMillis > 0.
	 */
	static Intent newLoadIntent(
			final Context context,
			final String filename) {
		final Intent intent = new Intent(ACTION_LOAD,
				null, context, Audioplayer_1589549758_feffe08795_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// always try to load the playlist
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, finds no file or is stale, and leaves the
	 * reason in status. The loader is kept in the field so that onStartCommand or onDestroy can
	 * cancel it during the load.
	 */
	private Playlist loadPlaylist(
			final String filename,
			final long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The time is taken before the load, so the time spent reading does not count
				// toward the playlist's age.
				final long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				// If the load is cancelled or fails, null is returned. A failure sets ERROR_LOADING;
				// on a cancel the status stays LOADING as set by onHandleIntent.
				if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (this.loader.isCancelled() || this.loader.hasFailed()) return playlist;
				// Example: with maxAgeMillis 86400000 and a loader timestamp 90000000 ms before
				// now, the age exceeds the limit and STALE is set. A negative age, meaning a
				// timestamp in the future, is also treated as stale.
				final long age = now - this.loader.timestamp;
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE); return playlist;
				}
				playlist = this.loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// Even after this notification, onHandleIntent checks the loader again and can
				// still report CANCELLED_LOADING.
				if (!this.cancelled) AudioService.onPlaylistLoaded(playlist);
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(
			final Playlist playlist,
			final String filename) {
		if (playlist == null
				|| filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		// SAVING is set before the loader field is replaced, so onDestroy, which leaves the loader
		// alone while the status is SAVING, does not mark this save as cancelled.
		setStatus(PlaylistStatus.SAVING);
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null) return;
		try {
			this.loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	/**
	 * Broadcasts from this instance use the field, while other components read the persisted copy
	 * through readStatus.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void sendSavedBroadcast(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the worker thread, so the status is stored before the next
	 * step runs.
	 */
	private void saveStatus(
			final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(
				PREF_PREFIX, Context.MODE_PRIVATE);
		if (prefs == null) return;
		final SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		editor.commit();
	}

	/**
	 * The status name comes from the field, so every caller sets the failing status before calling
	 * this.
	 */
	private void sendErrorBroadcast(
			String filename, String playlistID) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * This and the other status helpers read the persisted value, so they reflect the last status
	 * written, even one written by an earlier service instance.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns whether the PlaylistManager is currently
	 * loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when the key is absent. A stored string that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				PREF_PREFIX, Context.MODE_PRIVATE);
		if (prefs == null || !prefs.contains(PREF_STATUS)) return status;
		status = PlaylistStatus.valueOf(
				prefs.getString(
						PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running or pending load is marked cancelled by setting its state directly, but not
		// while saving, because the same loader field then holds the saving loader.
		if (this.status != PlaylistStatus.SAVING
				&& this.loader != null
				&& (this.loader.isRunning() || this.loader.isPending())) {
			this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (this.expander != null
				&& (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// If the extra is missing, the maximum age defaults to one day, 86400000 ms.
			final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null); return;
			}
			final Playlist playlist =
					loadPlaylist(filename, maxAgeMillis);
			// Cancellation is checked before the null test, so a cancelled load is reported as
			// CANCELLED_LOADING through the error broadcast rather than as NOT_LOADED.
			if (this.cancelled
					|| (this.loader != null
					&& this.loader.isCancelled())
					|| (this.expander != null
					&& this.expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null); return;
			}
			// The status sent here is whatever loadPlaylist left, such as STALE, NOT_FOUND or
			// ERROR_LOADING.
			if (playlist == null) {
				final Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, this.status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				this.broadcastManager.sendBroadcast(broadcast);
				return;
			}
			if (playlist != null) {
				final Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// The playlist is stored before the broadcast, so receivers that call
				// getCurrentPlaylist get the new playlist.
				currentPlaylist = playlist;
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				this.broadcastManager.sendBroadcast(broadcast);
			}
			return;
		}

		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expanding works on the static currentPlaylist, so a load or setCurrentPlaylist must
			// come first; without one, ERROR_EXPANDING is reported.
			final Playlist original = currentPlaylist;
			final String playlistID = (original != null ? original.id : null);
			Playlist expanded = null;
			if (original == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			final int filesResID = intent
					.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResID = intent
					.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResID = intent
					.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResID = intent
					.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			// A null filename passes the empty-string test, so a save can still be requested;
			// savePlaylist then rejects it with ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
			if (this.cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, original.id); return;
			} else {
				final Resources res = getResources();
				if (original != null && res != null ? true : false) {
					// The expander takes the original's id, title and metadata, adds the tracks
					// from the four parallel arrays, and build returns the expanded playlist.
					// getStringArray throws Resources.NotFoundException for an ID that names no
					// array.
					this.expander = new Playlist.PlaylistExpander(
							original.id, original.title);
					if (this.expander != null ? true : false) {
						final String[] files = res.getStringArray(filesResID);
						final String[] titles = res.getStringArray(titlesResID);
						final String[] descriptions = res.getStringArray(descriptionsResID);
						final String[] trackTypes = res.getStringArray(trackTypesResID);
						this.expander.description = original.description;
						this.expander.album = original.album;
						this.expander.artist = original.artist;
						this.expander.artwork = original.artwork;
						this.expander.ownerClassName = original.ownerClassName;
						expanded = this.expander.addTracks(files,
								titles, descriptions, trackTypes).build();
					}
				}
			}
			// A cancel that arrives during addTracks or build is caught here and overrides a
			// non-null result.
			if ((this.expander != null
					&& this.expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistID); return;
			}
			if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is given the original playlist, while currentPlaylist and the
				// broadcast use the expanded one.
				AudioService.onPlaylistExpanded(original);
				if (expanded != null) {
					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expanded;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					this.broadcastManager.sendBroadcast(broadcast);
				}
				// The save runs after the EXPANDED broadcast, so listeners then get a separate
				// SAVED or ERROR broadcast, and the status moves on to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(expanded, filename);
				}
				return;
			}
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			sendErrorBroadcast(null, playlistID);
			return;
		}

		if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever currentPlaylist holds; a null playlist or filename gives ERROR_SAVING
			// and an error broadcast.
			savePlaylist(currentPlaylist, filename);
			return;
		}

		if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(
			final Intent intent, final int flags, final int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches the loader
		// or expander while onHandleIntent is still busy with an earlier request. The cancel
		// intent is still passed to super and queued, where its branch does nothing.
		if (intent != null
				&& ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
