/*
 * Runs playlist work one intent at a time on the worker thread of an IntentService. Load intents
 * read a playlist file and check its age. Expand intents rebuild the held playlist with tracks
 * from string-array resources, and save intents write the held playlist to a file. Each step goes
 * through setStatus, which keeps the status in a field and also writes it to shared preferences,
 * so the static isLoading, isSaving and isExpanding checks work from any context without a service
 * instance. Results go out as local broadcasts carrying a filename, a playlist id or a status
 * name, and the last loaded or expanded playlist sits in a static field that expand and save read.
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
 * An {@link IntentService} for loading, expanding and saving playlists. Uses {@link Playlist.PlaylistLoader}.
 *
 */
public class Audioplayer_1589545415_0d4a11f845_PlaylistManager extends IntentService {

	/**
	 * onHandleIntent and onStartCommand match the incoming action against these with equals, so a
	 * sender must use the exact string.
	 */
	private static final String ACTION_CANCEL = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.action.CANCEL";
	private static final String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.action.EXPAND";
	/**
	 * These keys are read from incoming intents, and EXTRA_FILENAME and EXTRA_PLAYLIST_ID are also
	 * put on outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Every action and broadcast action string above begins with this prefix, so a receiver can
	 * match by prefix; the extra keys do not begin with it.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager.broadcast.ERROR";

	/**
	 * This preferences file holds a single key, "STATUS", whose value is the name of a
	 * PlaylistStatus constant.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589545415_0d4a11f845.PlaylistManager";

	/**
	 * The worker thread writes this field, and onDestroy reads it on the main thread, so it is
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Replaced for each load and save; onStartCommand and onDestroy mark it cancelled from the
	 * main thread while the worker may still be using it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistBuilder expander;
	
	/**
	 * Set to true only by a cancel intent and never set back to false here, so later intents
	 * handled by the same instance also see it set.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives the service instance; the load and expand broadcasts and
	 * setLoadedPlaylist write it, and expand and save read it.
	 */
	private static Playlist loadedPlaylist;
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent service = new Intent(ACTION_LOAD, null, context, Audioplayer_1589545415_0d4a11f845_PlaylistManager.class);
		service.putExtra(EXTRA_FILENAME, filename);
		// With a max age of 0 the staleness check is skipped, because that check needs
		// maxAgeMillisecs > 0. Without this extra, onHandleIntent defaults to 86400000 ms, which
		// is 24 hours.
		service.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return service;
	}
	

	
	public Audioplayer_1589545415_0d4a11f845_PlaylistManager() {
		// The name passed to super names the worker thread.
		super("Audioplayer_1589545415_0d4a11f845_PlaylistManager");
	}

	
	/**
	 * Loads the playlist from the given file.
	 * @return the playlist, or null if it could not be loaded or is older than maxAgeMillisecs
	 */
	
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist pl = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The time is read before the load, so the time spent loading does not add to the
				// age.
				final long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				// If the load is cancelled or fails, the result stays null. A failure sets
				// ERROR_LOADING; a cancellation keeps the previous status, normally LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					
					// Example: with a max age of 86400000 and a timestamp 100000000 ms old, the
					// age exceeds the limit, the status becomes STALE and pl stays null. A
					// negative age, where the timestamp is ahead of now, is also treated as stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told only if no cancel intent has arrived, but the
						// playlist is returned either way.
						if (!cancelled) AudioService.onPlaylistLoaded(pl);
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
		
		return pl;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * @param playlist to set.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		Audioplayer_1589545415_0d4a11f845_PlaylistManager.loadedPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		} else {
			// SAVING is set before writing so that onDestroy, which skips cancelling the loader
			// while the status is SAVING, leaves this write alone.
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					
					setStatus(PlaylistStatus.ERROR_SAVING);
					
					broadcastError(filename, null);
				}
			}
		}
	}


	/**
	 * Every status change is written to preferences, which is the only status that readStatus and
	 * the static checks see.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		persistStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(intent);
	}

	
	private void persistStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus made after this returns sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status field is sent, so callers set the status before calling. A null
		// filename or id is left off the intent.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(intent);
	}

	
	/**
	 * @return true if the PlaylistManager is busy expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// The status is read from preferences, not from an instance, so it reports the last
		// persisted value even after the service has stopped.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * @return true if the PlaylistManager is busy loading or expanding a playlist.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as busy in isLoading and in isSaving alike.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return true if the PlaylistManager is busy saving or expanding a playlist.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return current PlaylistManager status
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
        	final String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        	// If the key is missing the result is UNKNOWN. valueOf throws IllegalArgumentException
        	// if the stored name matches no constant.
        	status = PlaylistStatus.valueOf(name);
        }
		
		return status;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this, so it must be set before onHandleIntent runs.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public void onDestroy() {
		// The loader is cancelled by setting its state directly; while the status is SAVING it is
		// not touched.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename is checked, so isLoading turns true as soon
				// as the intent is handled.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked first, so a load that returned a playlist is still
					// reported as CANCELLED_LOADING if a cancel arrived meanwhile, and no loaded
					// broadcast is sent.
					if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						
						broadcaster.sendBroadcast(broadcast);
					} else {
						broadcastPlaylistLoaded(playlist, filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand works on the static playlist, so a load or a setLoadedPlaylist call has
				// to come first.
				final Playlist playlist = loadedPlaylist;
				
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = playlist.id;
					
					// Expand playlist.
					Playlist expandedPlaylist = null;
					
					// All four ids must name string-array resources; with the default 0,
					// getStringArray throws Resources.NotFoundException, which is not caught here.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test when the flag is set, and savePlaylist then
					// rejects it with ERROR_SAVING and an error broadcast.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// The cancel flag is checked once before building, and on cancel the method
					// returns without further steps.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The builder takes the id and title of the held playlist, and the
							// tracks passed to addTracks come only from the resource arrays.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								final Playlist.PlaylistBuilder builder = expander;
								builder.creator = playlist.creator;
								builder.annotation = playlist.annotation;
								builder.location = playlist.location;
								builder.image = playlist.image;
								builder.ownerClassName = playlist.ownerClassName;
								
								expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancel through expander.cancel during the build wins over any result,
					// giving CANCELLED_EXPANDING.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the playlist held before expanding, while the
						// broadcast and the static field get the expanded one.
						AudioService.onPlaylistExpanded(playlist);
						
						if (expandedPlaylist != null) {
							// This also replaces the static playlist with the expanded one, so a
							// later save intent writes the expanded version.
							broadcastPlaylistExpanded(expandedPlaylist);
						}
						
						if (saveAfterExpanding) {
							// savePlaylist moves the status on to SAVING and then SAVED or
							// ERROR_SAVING, so EXPANDED is not the final persisted status.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// The static playlist is saved; if it is null, savePlaylist sets ERROR_SAVING and
				// sends an error.
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect at
		// once instead of waiting behind queued work.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (this.loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (this.expander != null) {
					expander.cancel();
				}
				
				// stopSelf without a start id asks for the whole service to stop, which leads to
				// onDestroy.
				this.stopSelf();
			}
		}
		
		// super queues every intent, including cancel ones, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}



	/**
	 * Send broadcast of the loaded Playlist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is stored before sending, so a receiver calling getLoadedPlaylist gets
			// it; the broadcast itself carries only the filename and id.
			setLoadedPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}

	
	/**
	 * Send broadcast of the expanded Playlist.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, the static playlist is replaced before the broadcast, which carries
			// only the playlist id.
			setLoadedPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}
}
