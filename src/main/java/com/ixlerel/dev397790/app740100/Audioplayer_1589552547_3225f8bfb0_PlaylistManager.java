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
 * IntentService that loads, expands and saves playlists on its worker thread, one intent at a
 * time. Each step is recorded in shared preferences and reported through the local broadcast
 * manager.
 */
public class Audioplayer_1589552547_3225f8bfb0_PlaylistManager extends IntentService {
	// Actions for start service intents
	private static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app740100.PlaylistManager.";
	public static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589552547_3225f8bfb0.PlaylistManager.";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Actions for local broadcast intents
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// Extras for start service intents
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	// Extras for local broadcast intents
	public static final String BROADCAST_EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Same string as EXTRA_FILENAME, so the start and result intents use one key for the filename.
	 */
	public static final String BROADCAST_EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String BROADCAST_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * Written on the worker thread and read in onDestroy and onStartCommand on the main thread,
	 * hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives any single service instance and stays readable through
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a CANCEL intent and never cleared here, so it stays set for the life of this
	 * service instance.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1589552547_3225f8bfb0_PlaylistManager() {
		super( "Audioplayer_1589552547_3225f8bfb0_PlaylistManager" );
	}

	/* Gives external classes the capability to package up the load action intent. That way they
	 * don't have to worry about what extras are set.
	 */
	static Intent createLoadIntent( Context context, String filename ) {
		final Intent intent = new Intent( ACTION_LOAD, null, context, Audioplayer_1589552547_3225f8bfb0_PlaylistManager.class );
		intent.putExtra( EXTRA_FILENAME, filename );
		// A max age of 0 turns off the staleness check in loadPlaylist, so a load started from
		// here is never reported STALE.
		intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}

	/* Returns a string that can be used as a prefix when combining Intent constants. */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/* Synchronously loads the specified playlist file and returns a Playlist object if successful. */
	private Playlist loadPlaylist( String filename, long maxAgeMillis ) {
		// Returns null when the file is missing, unreadable, stale, cancelled or failed; status
		// tells which.
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if ( loader != null ) {
			try {
				// Captured before loading, so the age is measured from when the load started.
				long nowMillis = System.currentTimeMillis();
				loader.load( this, filename );
				if ( !loader.isCancelled() && !loader.hasFailed() ) {
					// How old are the loaded files? If older than the maximum age, then report
					// lack of freshness.
					long ageMillis = nowMillis - loader.timestamp;
					// A max age of 0 or less skips the check. A timestamp in the future counts as
					// stale. With the default 86,400,000 ms, files 90,000,000 ms old are STALE.
					if ( maxAgeMillis > 0 && ( ageMillis < 0 || ageMillis > maxAgeMillis ) ) {
						setStatus( PlaylistStatus.STALE );
					} else {
						playlist = loader.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
						// Let the audio service know about the loaded playlist.
						if ( !cancelled ) AudioService.onPlaylistLoaded( playlist );
					}
				} else if ( loader.hasFailed() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch ( FileNotFoundException fnfe ) {
				// Caught before IOException because it is a subclass; the reverse order does not
				// compile.
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException ioe ) {
				ioe.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}

	static void setCurrentPlaylist( Playlist playlist ) {
		currentPlaylist = playlist;
	}

	private void savePlaylist( Playlist playlist, String filename ) {
		// Saving requires a playlist object and a filename.
		if ( playlist == null || filename == null || "".equals( filename ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}

		// Reached only with a non-null playlist and a non-empty filename.
		setStatus( PlaylistStatus.SAVING );

		// Use a PlaylistLoader built from the playlist to save the files.
		loader = new Playlist.PlaylistLoader( playlist );
		if ( loader == null ) {
			return;
		}
		try {
			loader.save( this, filename );
			setStatus( PlaylistStatus.SAVED );
			broadcastPlaylistSaved( filename );
			return;
		} catch ( IOException e ) {
			e.printStackTrace();
		}

		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * The field serves this instance and the preference serves static callers, so both are updated
	 * together.
	 */
	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		saveStatus( "STATUS", status );
	}

	private void broadcastPlaylistSaved( String filename ) {
		final Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_SAVED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( BROADCAST_EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * commit writes synchronously, so getStatus in another component sees the new value as soon as
	 * this returns.
	 */
	private void saveStatus( String key, PlaylistStatus value ) {
		// The status of this service needs to be accessible from other classes. That is the
		// purpose of the record in persistence.
		final SharedPreferences persistence = getSharedPreferences( "com.ixlerel.dev397790.app740100.Audioplayer_1589552547_3225f8bfb0.PlaylistManager", Context.MODE_PRIVATE );
		if ( persistence != null ) {
			final SharedPreferences.Editor editor = persistence.edit();
			if ( editor != null ) {
				editor.putString( key, value.name() );
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id are optional. A null argument leaves that extra off the intent,
	 * while the status name is always included.
	 */
	private void broadcastError( String filename, String playlist_id ) {
		final Intent intent = new Intent();
		intent.setAction( BROADCAST_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( BROADCAST_EXTRA_STATUS, status.name() );
		if ( filename != null ) {
			intent.putExtra( BROADCAST_EXTRA_FILENAME, filename );
		}
		if ( playlist_id != null ) {
			intent.putExtra( BROADCAST_EXTRA_PLAYLIST_ID, playlist_id );
		}
		broadcastManager.sendBroadcast( intent );
	}

	static boolean isExpanding( ContextWrapper context_wrapper ) {
		return getStatus( context_wrapper ) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving.
	 */
	static boolean isLoading( ContextWrapper context_wrapper ) {
		PlaylistStatus status = getStatus( context_wrapper );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving( ContextWrapper context_wrapper ) {
		PlaylistStatus status = getStatus( context_wrapper );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN until a status has been stored. A stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus getStatus( ContextWrapper context_wrapper ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences persistence = context_wrapper.getSharedPreferences( "com.ixlerel.dev397790.app740100.Audioplayer_1589552547_3225f8bfb0.PlaylistManager", Context.MODE_PRIVATE );
		if ( persistence != null ) {
			if ( persistence.contains( "STATUS" ) ) {
				status = PlaylistStatus.valueOf( persistence.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
			}
		}

		return status;
	}

	@Override
	public void onCreate() {
		// The broadcast manager must exist before any intent is handled, because every result goes
		// through it.
		super.onCreate();

		// Set up the broadcast manager so we can communicate with other code.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader is left alone so an in-progress save is not marked cancelled;
		// an active expander is cancelled either way.
		if ( status != PlaylistStatus.SAVING && loader != null ) {
			if ( loader.isRunning() || loader.isPending() ) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if ( expander != null ) {
			if ( expander.isRunning() || expander.isPending() ) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent == null ) {
			return;
		}

		final String action = intent.getAction();
		if ( ACTION_LOAD.equals( action ) ) {
			// Step 1: indicate that we're attempting to load
			setStatus( PlaylistStatus.LOADING );

			// Step 2: load the playlist.
			final String filename = intent.getStringExtra( EXTRA_FILENAME );
			// When the extra is absent the default is one day: 24 × 60 × 60 × 1000 = 86,400,000
			// ms.
			final long maxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L /* milliseconds in a day */ );

			// Step: ensure the playlist file name is valid.
			if ( filename == null || "".equals( filename ) ) {
				// Indicate what happened - we don't have a filename to load.
				setStatus( PlaylistStatus.ERROR_LOADING );
				broadcastError( filename, null );
				return;
			}

			// Cancellation is checked only after loadPlaylist returns. The loader, an expander
			// still held in the field, or the service flag can each mark it cancelled.
			final Playlist playlist = loadPlaylist( filename, maxAgeMillis );

			// Is this load cancelled?
			if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
				setStatus( PlaylistStatus.CANCELLED_LOADING );
				broadcastError( filename, null );
				return;
			}

			if ( playlist != null ) {
				// Step 3i: if the load worked, broadcast.
				if ( playlist != null ) {
					final Intent broadcast_intent = new Intent();
					broadcast_intent.setAction( BROADCAST_PLAYLIST_LOADED );
					broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT );
					// Set before the intent goes out, so receivers that call getCurrentPlaylist
					// get this playlist.
					setCurrentPlaylist( playlist );
					broadcast_intent.putExtra( BROADCAST_EXTRA_FILENAME, filename );
					broadcast_intent.putExtra( BROADCAST_EXTRA_PLAYLIST_ID, playlist.id );
					broadcastManager.sendBroadcast( broadcast_intent );
				}
			} else {
				// Step 3ii: if the load didn't work, broadcast
				final Intent broadcast_intent = new Intent();
				broadcast_intent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
				broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT );
				// If the loader failed without throwing, status is ERROR_LOADING here.
				broadcast_intent.putExtra( BROADCAST_EXTRA_STATUS, status.name() );
				broadcast_intent.putExtra( BROADCAST_EXTRA_FILENAME, filename );
				broadcastManager.sendBroadcast( broadcast_intent );
			}
		} else if ( ACTION_EXPAND.equals( action ) ) {
			// Step 1: indicate that we're attempting to expand.
			setStatus( PlaylistStatus.EXPANDING );

			// Step 2: obtain extras that are used to expand the playlist
			final Playlist sourcePlaylist = getCurrentPlaylist();
			// Expanding works on the current playlist, so a playlist must have been loaded first.
			if ( sourcePlaylist == null ) {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, null );
				return;
			}
			final String playlist_id = sourcePlaylist.id;
			// A missing extra gives id 0, which getStringArray rejects by throwing
			// Resources.NotFoundException.
			final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
			final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
			final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
			final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );

			final String filename = intent.getStringExtra( EXTRA_FILENAME );
			// Only an empty filename forces this off. A null filename keeps the extra's value, and
			// savePlaylist then reports ERROR_SAVING.
			final boolean save_after_expand = "".equals( filename ) ? false : intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );

			// Step 3: expand the playlist.
			Playlist playlist = null;
			// The flag is checked once, before building starts; a later cancel is caught by the
			// expander check below.
			if ( cancelled ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, sourcePlaylist.id );
				return;
			} else if ( sourcePlaylist != null ) {
				final Resources resources = getResources();

				if ( resources != null ) {
					expander = new Playlist.PlaylistBuilder( sourcePlaylist.id, sourcePlaylist.title );
					if ( expander != null ) {
						final String[] files = resources.getStringArray( filesResId );
						final String[] titles = resources.getStringArray( titlesResId );
						final String[] descriptions = resources.getStringArray( descriptionsResId );
						final String[] track_types = resources.getStringArray( trackTypesResId );
						expander.title = sourcePlaylist.title;
						expander.smallImage = sourcePlaylist.smallImage;
						// These fields are carried over from the current playlist, and the
						// resource arrays add the new items.
						expander.filenames = sourcePlaylist.filenames;
						expander.defaultEncoding = sourcePlaylist.defaultEncoding;
						expander.ownerClassName = sourcePlaylist.ownerClassName;
						playlist = expander.addTracks( files, titles, descriptions, track_types ).build();
					}
				}
			}
			// Cancelled from somewhere else?
			if ( expander != null && expander.isCancelled() ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, playlist_id );
				return;
			}

			if ( playlist != null ) {
				// Step 4i: the playlist was expanded successfully
				setStatus( PlaylistStatus.EXPANDED );

				// Let the audio service know about the expanded playlist.
				AudioService.onPlaylistExpanded( sourcePlaylist );

				if ( playlist != null ) {
					final Intent broadcast_intent = new Intent();
					broadcast_intent.setAction( BROADCAST_PLAYLIST_EXPANDED );
					broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT );
					// Replaces the current playlist before the intent goes out, so receivers read
					// the expanded version.
					setCurrentPlaylist( playlist );
					broadcast_intent.putExtra( BROADCAST_EXTRA_PLAYLIST_ID, playlist.id );
					broadcastManager.sendBroadcast( broadcast_intent );
				}

				// Step 5 (optional): save the resulting playlist
				if ( save_after_expand ) {
					// Uses the same filename that came in with the expand intent.
					savePlaylist( playlist, filename );
				}
			} else {
				// Step 4ii: expanding the playlist failed
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, playlist_id );
			}
		} else if ( ACTION_SAVE.equals( action ) ) {
			// Step 1: indicate that we're attempting to save the playlist
			setStatus( PlaylistStatus.SAVING );
			// Step 2: retrieve the filename and use the currently loaded playlist to perform the
			// save
			savePlaylist( getCurrentPlaylist(), intent.getStringExtra( EXTRA_FILENAME ) );
		} else if ( ACTION_CANCEL.equals( action ) ) {
			// Cancelling is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// Check for a cancel command here so that a long-running operation can be stopped
		// without waiting until it finishes.
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( ACTION_CANCEL.equals( action ) ) {
				cancelled = true;
				if ( loader != null ) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if ( expander != null ) {
					expander.cancel();
				}
				// Stops the service once the running operation ends instead of waiting for queued
				// intents.
				stopSelf();
			}
		}
		// The cancel intent is still queued, but onHandleIntent does nothing with it.
		return super.onStartCommand( intent, flags, startId );
	}
}
