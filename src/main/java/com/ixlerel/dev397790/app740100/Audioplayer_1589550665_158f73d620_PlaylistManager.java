/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome through LocalBroadcastManager broadcasts
 * that carry the filename, playlist id or status name. Each step records a PlaylistStatus both in
 * a volatile field and in private SharedPreferences, so the static isLoading, isExpanding and
 * isSaving checks can read progress from another component without a reference to the service. The
 * last loaded or expanded playlist is kept in a static field, which the expand and save actions
 * take as their input. A CANCEL intent is acted on in onStartCommand on the main thread by
 * flagging the loader and expander the worker is using, and onDestroy flags them the same way when
 * the service stops.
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

public class Audioplayer_1589550665_158f73d620_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.LOAD";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.EXPAND";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
	public static final String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.SAVE";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.ERROR";
	public static final String ACTION_CANCEL = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.CANCEL";
	/**
	 * Name of the private SharedPreferences file that holds the status under PREF_STATUS; the
	 * service writes it and the static checks read it.
	 */
	private static final String PREF_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by every instance and by callers through the static accessors; set when a load or
	 * expand succeeds, and read as input by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and each save, so after a save it refers to the saving loader;
	 * onDestroy checks status so it leaves that one alone.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Audioplayer_1589550665_158f73d620_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1589550665_158f73d620_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Builds a LOAD request with a max age of 0, which turns off the age check in loadPlaylist, so
	 * a saved playlist of any age is accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589550665_158f73d620_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Shared prefix of the action and broadcast names; the EXTRA_ names use a shorter prefix and
	 * do not start with it.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is handled, so every broadcast method below can rely on
		// this being set.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		//Attempt to cancel the loader only if not in the middle of a save
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		// The expander is cancelled whatever the status is.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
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
				// When the extra is absent the default is one day (24*60*60*1000 = 86,400,000 ms);
				// createLoadIntent always sets 0, which skips the age check.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				//ERROR - bad filename
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// The filename may be null here, in which case broadcastError leaves out
					// EXTRA_FILENAME.
					broadcastError(filename, null);
				}
				else {
					// Returns null when the file is missing, stale, unreadable or the load was
					// cancelled, with the reason already stored in status.
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					//CANCELLED
					if (cancelled
							|| (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// Checked after loading because a cancel can arrive from the main thread
						// while the load runs; this replaces whatever status loadPlaylist set,
						// even FRESH, and no loaded broadcast is sent.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}

					//NOT LOADED - the playlist was not found, was older than maxAgeMilliseconds, or could not be read
					else if (playlist == null) {
						//notify collaborators that the playlist was not loaded (NOT_LOADED)
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status name tells receivers the reason set by loadPlaylist, such as
						// NOT_FOUND, STALE or ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(broadcast);
					}

					//SUCCESS - the playlist was successfully loaded
					else {
						//notify collaborators that the playlist was successfully loaded
						broadcastPlaylistLoaded(playlist, filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				//These come from the "source"/unexpanded version of the playlist
				final Playlist playlist = currentPlaylist;

				//ERROR - no playlist to expand
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					Playlist expandedPlaylist = null;
					final String id = playlist.id;
					// A missing extra gives 0, which is never a valid resource id, so
					// getStringArray would throw Resources.NotFoundException; all four ids must be
					// supplied.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					//These come from the "target"/expanded version of the playlist
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, and savePlaylist then sets ERROR_SAVING
					// and broadcasts an error.
					final boolean autoSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					//ERROR - cancelled because the service was stopped before we finished expanding
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						final Resources res = getResources();

						//SUCCESS - resources were found
						if (res != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titleResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);

								// Metadata is copied from the source playlist; only the tracks
								// come from the four resource arrays passed together to addTracks.
								final Playlist.PlaylistExpander expander = playlistExpander;
								expander.artist = playlist.artist;
								expander.artwork = playlist.artwork;
								expander.album = playlist.album;
								expander.description = playlist.description;
								expander.ownerClassName = playlist.ownerClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					//CANCEL
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}

					//SUCCESS - Expanded playlist
					else if (expandedPlaylist != null) {
						// AudioService gets the source playlist while the broadcast makes the
						// expanded one current, so currentPlaylist still holds the source during
						// the AudioService call.
						setStatus(PlaylistStatus.EXPANDED);

						//hand the source playlist to the AudioService
						AudioService.onPlaylistExpanded(playlist);

						//notify collaborators that the playlist was successfully expanded
						broadcastPlaylistExpanded(expandedPlaylist);

						//autosave is true
						if (autoSave) {
							// Saving replaces EXPANDED with SAVED or ERROR_SAVING and sends its
							// own broadcast after the expanded one.
							savePlaylist(expandedPlaylist, filename);
						}
					}

					//ERROR - null expanded playlist
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current, loaded or expanded; if none is set,
				// savePlaylist reports ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				//handled in onStartCommand
			}
		}
	}

	/**
	 * Reads the file through a new loader kept in the field so a cancel can reach it, and returns
	 * the parsed playlist only if the load neither failed nor was cancelled and it passes the age
	 * check. A cancelled load returns null and leaves status at LOADING for onHandleIntent to
	 * replace.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				final long now = System.currentTimeMillis();
				final long modified;
				playlistLoader.load(this, filename);

				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					//SUCCESS - The playlist file was loaded into a PlaylistLoader
					modified = playlistLoader.timestamp;
					// Example: now = 10,000,000 and timestamp = 9,000,000 give an age of 1,000,000
					// ms, under the one-day default of 86,400,000, so the playlist is parsed.
					final long playlistAgeInMilliseconds = now-modified;

					//AGE CHECK - with a positive max age, don't load a playlist whose age is negative (broken time stamp) or greater than the max age
					boolean tooOldToLoad = false;
					if (maxAgeMilliseconds > 0 && (playlistAgeInMilliseconds < 0 || playlistAgeInMilliseconds > maxAgeMilliseconds)) {
						tooOldToLoad = true;
					}

					//ERROR - too old to load
					if (tooOldToLoad) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						//SUCCESS - parse the playlist
						playlist = playlistLoader.getPlaylist(this);

						//update the status and hand the playlist to the AudioService
						setStatus(PlaylistStatus.FRESH);
						// Skipped when a cancel arrived during the load; the playlist is still
						// returned, and onHandleIntent then sees the flag.
						if (!cancelled) AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// no saved playlist file yet
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				// Any other read error is logged and treated like a failed load.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Status goes to SAVING, then to SAVED with a saved broadcast or to ERROR_SAVING with an error
	 * broadcast; a bad playlist or filename goes straight to the error.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		//ERROR - bad playlist or filename
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy can see it; while status is SAVING, onDestroy does
			// not flag it.
			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);

					//SUCCESS
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Runs on the main thread before super queues the intent, so a cancel takes effect while the
	 * worker is still busy with an earlier request; the CANCEL intent is still queued and does
	 * nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Nothing resets this flag, so every later load or expand handled by this instance
				// reports cancellation.
				cancelled = true;

				//flag the loader as cancelled
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// Stopping leads to onDestroy, which flags the loader and expander again.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void setStatus(final PlaylistStatus status) {
		// The field serves this instance's broadcasts; the committed preference copy serves the
		// static checks.
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expand all three
	 * checks return true.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * commit writes synchronously on the calling thread, so a status read right afterwards sees
	 * the new value.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing is stored; a stored string is mapped back with valueOf, which
	 * throws IllegalArgumentException for a name that is not a PlaylistStatus constant.
	 */
	private static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			final String strStatus = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(strStatus);
		}

		return status;
	}

	/**
	 * Makes the playlist current before sending, so a receiver that calls getCurrentPlaylist gets
	 * this one.
	 */
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcast);
		}
	}

	/**
	 * Carries only the filename; receivers read the saved playlist through getCurrentPlaylist.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Sends the current status name as the reason, so setStatus must run first; filename and id
	 * are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String id) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}
}
