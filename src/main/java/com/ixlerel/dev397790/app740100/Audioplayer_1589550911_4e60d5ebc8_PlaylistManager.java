/*
 * Runs playlist work on the IntentService's worker thread, one request at a time: LOAD reads a
 * playlist file, EXPAND adds tracks from string-array resources to the loaded playlist, and SAVE
 * writes the current playlist to a file. Each step records its progress with setStatus, both in a
 * volatile field and in shared preferences, so the static isLoading/isSaving/isExpanding checks
 * can read it without a service instance. Outcomes go out as local broadcasts. The static
 * currentPlaylist carries the result of LOAD into later EXPAND and SAVE requests. CANCEL is acted
 * on in onStartCommand, which runs on the main thread while the worker may still be busy.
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

public class Audioplayer_1589550911_4e60d5ebc8_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives a single service instance; it is replaced only by a successful LOAD
	 * or EXPAND, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread assigns these and onStartCommand and onDestroy read or
	 * cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Starts as UNKNOWN; broadcastError copies this in-memory value, not the stored preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1589550911_4e60d5ebc8_PlaylistManager() {
		super("Audioplayer_1589550911_4e60d5ebc8_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "com.ixlerel.dev397790.app740100.Audioplayer_1589550911_4e60d5ebc8" + ".PlaylistManager." ;
	}

	/**
	 * A max age of 0 switches off the freshness check in loadPlaylist, which tests only values
	 * above zero. The one-day default in onHandleIntent applies only when this extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1589550911_4e60d5ebc8_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME", filename);
		intent.putExtra(
			"com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.MAX_AGE_MILLISECS",
			0L
		);
		
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored under STATUS yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences("com.ixlerel.dev397790.app740100.Audioplayer_1589550911_4e60d5ebc8" + ".PlaylistManager", android.content.Context.MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS")) {
			String statusStr = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		
		return status;
	}
	
	/**
	 * EXPANDING counts as both loading and saving, so during an expand both isLoading and isSaving
	 * return true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1589550911_4e60d5ebc8_PlaylistManager.readStatus(context);
		return 
			status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1589550911_4e60d5ebc8_PlaylistManager.readStatus(context);
		return 
			status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1589550911_4e60d5ebc8_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1589550911_4e60d5ebc8_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * commit writes synchronously, so the status is stored before the worker moves on to its next
	 * step.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences pref = getSharedPreferences("com.ixlerel.dev397790.app740100.Audioplayer_1589550911_4e60d5ebc8" + ".PlaylistManager", android.content.Context.MODE_PRIVATE);
		if (pref == null) {
			return;
		}
		
		SharedPreferences.Editor editor = pref.edit();
		if (editor == null) {
			return;
		}
		
		editor.putString(key, value.name());
		editor.commit();
	}
	
	/**
	 * Call this before broadcastError, which sends the current field value as the reported status.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus("STATUS", value);
	}
	
	private void broadcastError(String filepath, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.STATUS", status.name());
		if (filepath != null) {
			intent.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME", filepath);
		}
		if (playlistId != null) {
			intent.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filepath) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME", filepath);
		broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save runs, loader holds the playlist being written, so it is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		// LOAD sets LOADING first; loadPlaylist then replaces it with FRESH, STALE, NOT_FOUND or
		// ERROR_LOADING.
		if ((getActionPrefix() + "action.LOAD").equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filepath = intent.getStringExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME");
			long maxAgeMs = intent.getLongExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if (filepath == null || "".equals(filepath)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filepath, null);
				return;
			}
			Playlist playlist = loadPlaylist(filepath, maxAgeMs);		
			
			// Cancellation is checked even when a playlist came back, so a cancel that arrives
			// during the load discards the result and reports CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filepath, null);
				return;
			}
			
			// The STATUS extra here is whatever loadPlaylist left, such as STALE or NOT_FOUND,
			// which lets receivers tell why nothing loaded.
			if (playlist == null) {
				Intent broadcast = new Intent();
				broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.STATUS", this.status.name());
				broadcast.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME", filepath);
				broadcastManager.sendBroadcast(broadcast);
			}
			else {
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only on success, so a failed load keeps the previous
					// playlist.
					currentPlaylist = playlist;
					broadcast.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME", filepath);
					broadcast.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
				
				return;
			}
		}
		else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			String playlistId = null;
			
			// EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist; otherwise it
			// stops with ERROR_EXPANDING.
			Playlist srcPlaylist = currentPlaylist;
			if (srcPlaylist != null) {
				playlistId = srcPlaylist.id;
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// All four extras must name string-array resources that getStringArray can resolve;
			// they are passed to addTracks as parallel arrays.
			int filesResId = intent.getIntExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			
			String masterPlaylistPath = intent.getStringExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME");
			// Only an empty string turns saving off. A missing path leaves allowSaving true, and
			// savePlaylist then rejects the null path with ERROR_SAVING.
			boolean allowSaving = "".equals(masterPlaylistPath) == false;
			boolean saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) && allowSaving;

			Playlist playlist = null;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else if (srcPlaylist != null) {
				Resources res = getResources();
				if (res != null) {
					// The builder takes its id, title, folder, URIs, artwork and owner class from
					// the source playlist, so the expanded playlist keeps the same id.
					expander = new Playlist.PlaylistBuilder(srcPlaylist.id, srcPlaylist.title);
					if (expander != null) {
						String[] filesStrArray = res.getStringArray(filesResId);
						String[] titlesStrArray = res.getStringArray(titlesResId);
						String[] descriptionsStrArray = res.getStringArray(descriptionsResId);
						String[] trackTypesStrArray = res.getStringArray(trackTypesResId);
						
						Playlist.PlaylistBuilder builder = expander;
						builder.folderPath = srcPlaylist.folderPath;
						builder.fileUri = srcPlaylist.fileUri;
						builder.thumbnailUri = srcPlaylist.thumbnailUri;
						builder.artwork = srcPlaylist.artwork;
						builder.ownerClassName = srcPlaylist.ownerClassName;
						
						playlist = builder.addTracks(
							filesStrArray,
							titlesStrArray,
							descriptionsStrArray,
							trackTypesStrArray
						).build();
					}
				}
			}
			
			// Checked after build because expander.cancel() can come from the main thread while
			// addTracks is running.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the source playlist, before currentPlaylist is replaced by
				// the expanded one.
				AudioService.onPlaylistExpanded(srcPlaylist);
				
				{
					Intent broadcast = new Intent();
					broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					broadcast.putExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
				
				// Saving runs on the same worker thread, so the stored status moves on from
				// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(playlist, masterPlaylistPath);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if ((getActionPrefix() + "action.SAVE").equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			// With no current playlist, savePlaylist records ERROR_SAVING and broadcasts an error.
			Playlist playlist = currentPlaylist;
			String filepath = intent.getStringExtra("com.ixlerel.dev397790.app740100" + ".PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filepath);
		}
		else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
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

	/**
	 * Returns null on cancel, failure, missing file or a stale timestamp, and records the reason
	 * as the status.
	 */
	private Playlist loadPlaylist(String filepath, long maxFreshAgeInMilliseconds) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before the load, so age is measured from when the request started.
				long now = System.currentTimeMillis();
				
				loader.load(this, filepath);
				
				if (loader.isCancelled()) {
					return playlist;
				}
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				
				// Example: with a max age of 86400000 and a file timestamp 90000000 ms before now,
				// ageMs exceeds the limit and the result is STALE. A timestamp later than now
				// gives a negative age and is also stale.
				long ageMs = now - loader.timestamp;
				if (maxFreshAgeInMilliseconds > 0) {
					if (ageMs < 0 || ageMs > maxFreshAgeInMilliseconds) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
				}	
				
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
	
				// AudioService is not told about the load once a cancel has arrived, even though
				// the playlist is still returned.
				if (!cancelled) AudioService.onPlaylistLoaded(playlist);
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filepath) {
		// A null playlist, a null path or an empty path fails at once, without touching loader.
		if (playlist == null || filepath == null || "".equals(filepath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filepath, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// This replaces any loader left from a load, so a CANCEL that arrives now sets its state
		// on the saving loader.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {				
			// On success the method returns after broadcasting PLAYLIST_SAVED; an IOException
			// falls through to ERROR_SAVING and an error broadcast.
			loader.save(this, filepath);
			
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filepath);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filepath, null);
	}

}
