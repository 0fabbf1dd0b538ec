/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. Each job moves a PlaylistStatus
 * through its stages with setStatus, which updates the volatile field and also writes the status
 * name to private shared preferences. The static helpers such as isLoading read it back from
 * there, so they need only a context and no service instance. The loaded or expanded playlist is
 * kept in a static field that callers share. A cancel intent is handled in onStartCommand on the
 * main thread by setting flags that the worker checks between job steps.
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

public class Audioplayer_1589546070_0c46939d81_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives this service instance. It is set after a successful load or expand
	 * and by setCurrentPlaylist, and ACTION_EXPAND reads it as its source.
	 */
	private static Playlist		currentPlaylist;
	/**
	 * Status last set by this instance; broadcastError and the not-loaded broadcast send its name.
	 * Volatile because onDestroy reads it on the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus			status			= PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy cancel it from the main thread while the
	 * worker uses it. savePlaylist also reuses this field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder		expander;
	/**
	 * Only ever set to true, so once a cancel arrives every later job of this instance sees it.
	 */
	private volatile boolean				cancelled;
	
    public Audioplayer_1589546070_0c46939d81_PlaylistManager() {
		// The name given to super labels the worker thread.
		super("Audioplayer_1589546070_0c46939d81_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent for startService. Without this factory, a LOAD intent that lacks the
	 * age extra falls back to a one-day limit in onHandleIntent.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1589546070_0c46939d81_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// 0 disables the age check
		
		return intent;
	}

    /**
     * Returns the playlist only when loading finished without cancel or failure and the age check
     * passed. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with the
     * status unchanged if the loader reported cancel.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    	Playlist pl = null;
    	final long millisecsNow;
    	
		loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
	        try {	        	
	        	// The time is taken before loading, so time spent reading the file doesn't count
	        	// toward the playlist's age.
	        	millisecsNow = System.currentTimeMillis();
	        	loader.load(this, filename);
	        	if (!loader.isCancelled() && !loader.hasFailed()) {
		    	    final long playlistAgeMillisecs = millisecsNow - loader.timestamp;
		    	    // Example: with maxAge 86400000 and a timestamp three days old, the age is
		    	    // 259200000, which exceeds the limit, so the status becomes STALE and pl stays
		    	    // null. A negative age, meaning a timestamp in the future, is also stale; a
		    	    // maxAge of 0 or less skips the check.
		    	    if (maxAgeMillisecs > 0 && (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMillisecs)) {
		    	    	setStatus(PlaylistStatus.STALE);
		    	    } else {
		                pl = loader.getPlaylist(this);
		    	    	setStatus(PlaylistStatus.FRESH);
		    	    	// The status stays FRESH and pl is still returned even when a cancel has
		    	    	// arrived; onHandleIntent then reports the cancellation.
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

    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
    	final PlaylistStatus status;
    	
    	status = readStatus(contextWrapper);
    	// EXPANDING counts as loading here and as saving in isSaving.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
    	final PlaylistStatus status;
    	
    	status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	// Returns UNKNOWN when no status has been stored yet. Enum.valueOf throws
    	// IllegalArgumentException if the stored string is not a constant name.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs;
    	String key;
    	
    	prefs = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	key = "STATUS";
    	if (prefs != null && prefs.contains(key)) {
    		status = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
    }
    
    
    @Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this; the Service lifecycle runs onCreate before any intent
		// reaches onHandleIntent.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread when the intent arrives, whereas onHandleIntent would see a
    	// CANCEL only after the running job ends. The intent is still passed to super, so it is
    	// queued and later ignored.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
        	cancelled = true;
        	if (loader != null) {
        		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        	}
        	if (expander != null) {
        		expander.cancel();
        	}
        	
        	// Stopping leads to onDestroy, which cancels any loader or builder still pending or
        	// running.
        	stopSelf();
    	}
    	
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
    protected void onHandleIntent(Intent intent) {
		String filename;
        String action;
        long maxAge;
        
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Defaults to one day when the caller omits the extra.
            	maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	if (filename == null || "".equals(filename)) {
            		// A null filename is left out of the error broadcast, so receivers get only
            		// the status.
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            	} else {
		            Playlist pl = loadPlaylist(filename, maxAge);
		            
		            // Handle cancelation
		            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
		            	// Taken when any cancel source is set, even if loadPlaylist returned a
		            	// playlist; that playlist is dropped and currentPlaylist stays unchanged.
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	            		return;
		            }

	                if (pl != null) {
	                	sendPlaylistLoadedBroadcast(pl, filename);
	                } else {
	                	// Here the status field holds STALE, NOT_FOUND or ERROR_LOADING, as set in
	                	// loadPlaylist.
	                	sendPlaylistNotLoadedBroadcast(status, filename);
	                }
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	Playlist pl = null;
            	Playlist plExp = null;

            	setStatus(PlaylistStatus.EXPANDING);
            	// Expansion works on the playlist already loaded by a LOAD job or set with
            	// setCurrentPlaylist.
            	pl = currentPlaylist;
            	if (pl != null) {
            		final String plId;
            		final int filesResId;
            		final int titlesResId;
            		final int descrsResId;
            		final int trackTypesResId;
            		final String filenameSaveTo;
            		final boolean saveAfterExpanding;
            		
            		plId = pl.id;
            		filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		filenameSaveTo = intent.getStringExtra(EXTRA_FILENAME);
            		// A null filename passes the empty-string test, but savePlaylist then rejects
            		// it with ERROR_SAVING.
            		saveAfterExpanding = !"".equals(filenameSaveTo) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		// A cancel that arrived before the build starts is reported with the source
            		// playlist id.
            		if (cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, pl.id);
                    	return;
            		} else if (pl != null) {
            			final Resources res;
            			final String[] files;
            			final String[] titles;
            			final String[] descrs;
            			final String[] trackTypes;
            			
            			res = getResources();
            			if (res != null) {
		            		// Kept in the field so onStartCommand and onDestroy can cancel it. It
		            		// keeps the source id and title, copies the metadata fields, and
		            		// builds from the four string arrays named by the intent's resource
		            		// ids.
		            		expander = new Playlist.PlaylistBuilder(pl.id, pl.title);
		            		if (expander != null) {
			            		files = res.getStringArray(filesResId);
			            		titles = res.getStringArray(titlesResId);
			            		descrs = res.getStringArray(descrsResId);
			            		trackTypes = res.getStringArray(trackTypesResId);
			            		expander.description = pl.description;
			            		expander.imageUrl = pl.imageUrl;
			            		expander.author = pl.author;
			            		expander.category = pl.category;
			            		expander.ownerClassName = pl.ownerClassName;
			            		plExp = expander.addTracks(files, titles, descrs, trackTypes).build();
            				}
            			}
            		}

	            	// Handle cancelation
            		if (expander != null && expander.isCancelled()) {
		            	// Checked after build returns, so a cancelled build's result is discarded
		            	// and currentPlaylist is not replaced.
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, plId);
	            		return;
		            }
            		
                	if (plExp != null) {
                    	setStatus(PlaylistStatus.EXPANDED);
                    	AudioService.onPlaylistExpanded(pl);
                    	if (plExp != null) {
                        	// Send out broadcast
                        	
                        	currentPlaylist = plExp;
        		            // currentPlaylist is replaced before this broadcast is sent, so
        		            // receivers calling getCurrentPlaylist get the expanded playlist.
        		            final Intent intentPlaylist = new Intent();
        		    		intentPlaylist.setAction(BROADCAST_PLAYLIST_EXPANDED);
        		    		intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
        		    		intentPlaylist.putExtra(EXTRA_PLAYLIST_ID, plExp.id);
        		    	    broadcaster.sendBroadcast(intentPlaylist);
        		    	    
        		    	    if (saveAfterExpanding) {
                            	// The save runs on the same worker thread; its SAVING and then
                            	// SAVED or ERROR_SAVING status replaces EXPANDED.
                            	savePlaylist(plExp, filenameSaveTo);
        		    	    }
                    	}
                	} else {
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, plId);
                	}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	// With no source playlist, the error carries neither a filename nor an id.
                	broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// A null currentPlaylist or filename ends in ERROR_SAVING inside savePlaylist.
            	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// handled during onStartCommand instead; see above
            }
        }
    }

	private void savePlaylist(Playlist pl, String filenameSaveTo) {
		if (pl == null || filenameSaveTo == null || "".equals(filenameSaveTo)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filenameSaveTo, null);
        	return;
    	}
		
		setStatus(PlaylistStatus.SAVING);
		// The loader wraps the playlist for writing. onDestroy does not cancel it while the status
		// is SAVING.
		loader = new Playlist.PlaylistLoader(pl);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filenameSaveTo);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filenameSaveTo);
			// Returning here means the error steps below run only after an IOException.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filenameSaveTo, null);
	}

    private void setStatus(final PlaylistStatus statusSet) {
    	status = statusSet;
		// commit in putStatus writes synchronously, so the stored status is updated before any
		// broadcast that follows a setStatus call.
		putStatus("STATUS", statusSet);
    }
    
    private void broadcastError(String filename, String playlistId) {
	    final Intent intentError = new Intent();
		intentError.setAction(BROADCAST_ERROR);
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		// The enum name is sent so receivers can map it back with PlaylistStatus.valueOf.
		intentError.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intentError.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
	    broadcaster.sendBroadcast(intentError);
    }

	private void broadcastPlaylistSaved(String filenameSaveTo) {
        final Intent intentPlaylist = new Intent();
		intentPlaylist.setAction(BROADCAST_PLAYLIST_SAVED);
		intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
		intentPlaylist.putExtra(EXTRA_FILENAME, filenameSaveTo);
	    broadcaster.sendBroadcast(intentPlaylist);
	}
	
	private void sendPlaylistLoadedBroadcast(Playlist pl, String filename) {
		if (pl != null) {
            // Stored before broadcasting so receivers see the new playlist through
            // getCurrentPlaylist.
            currentPlaylist = pl;
            final Intent intentPlaylist = new Intent();
    		intentPlaylist.setAction(BROADCAST_PLAYLIST_LOADED);
    		intentPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
    		intentPlaylist.putExtra(EXTRA_FILENAME, filename);
    		intentPlaylist.putExtra(EXTRA_PLAYLIST_ID, pl.id);
    	    broadcaster.sendBroadcast(intentPlaylist);
        }
	}
	
	private void sendPlaylistNotLoadedBroadcast(PlaylistStatus status, String filename) {
        final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
	    broadcaster.sendBroadcast(intent);
	}
	
	private void putStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// The blocking commit runs on the worker thread, since onHandleIntent's paths are
				// the only callers of setStatus.
				editor.commit();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancel a loader or builder that is still working, unless a save is running
    	if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
    		// A loader that has already finished is left alone; only one pending or running is
    		// marked cancelled.
    		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
		}

		super.onDestroy();
	}

	public static String getActionPrefix() {
		// Prefix for action and broadcast names; extras and the preference file use their own
		// prefixes.
		return "com.ixlerel.dev397790.app740100.Audioplayer_1589546070_0c46939d81.PlaylistManager.";
	}

	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    
    /**
     * Package-visible so receivers elsewhere in the package can register for these broadcasts.
     */
    static final String BROADCAST_PLAYLIST_LOADED =
    		getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED =
    		getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
    		getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
    		getActionPrefix() + "broadcast.PLAYLIST_EXPANDED"; 
    static final String BROADCAST_ERROR =
    		getActionPrefix() + "broadcast.ERROR";
    
    private static final String EXTRA_FILENAME =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
    		"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * putStatus and readStatus must use this same file name, or the static status helpers would
     * always return UNKNOWN.
     */
    private static final String PREF_NAME =
    		"com.ixlerel.dev397790.app740100" + ".Audioplayer_1589546070_0c46939d81.PlaylistManager";
}
