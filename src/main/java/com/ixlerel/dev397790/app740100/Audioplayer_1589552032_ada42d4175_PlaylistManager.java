/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, and saves a playlist to a file, reporting each outcome through in-process broadcasts.
 * onHandleIntent runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread.
 * onStartCommand handles CANCEL on the calling thread, so it can flag the loader or builder that
 * is running. The latest loaded or expanded playlist lives in a static field, so EXPAND and SAVE
 * act on whatever an earlier LOAD, EXPAND or setLoadedPlaylist left there. Each status change is
 * also persisted to shared preferences, which the static isLoading, isSaving and isExpanding
 * queries read back from any context.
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

public class Audioplayer_1589552032_ada42d4175_PlaylistManager extends IntentService
{
	private static final String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";

	/**
	 * Every broadcast below is sent through LocalBroadcastManager, so only receivers registered in
	 * the same process get it.
	 */
	private static final String BROADCAST_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	private static final String PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.";
	/**
	 * Name of the preferences file holding the persisted status under the key PREF_STATUS.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Set by onStartCommand on the calling thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status set; error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so that CANCEL and onDestroy, running on another thread, can reach the loader
	 * or builder that is working.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Static, so it outlives a single service instance; it is written by a successful LOAD, a
	 * successful EXPAND and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1589552032_ada42d4175_PlaylistManager()
	{
		super("Audioplayer_1589552032_ada42d4175_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running save is left to finish; reading is stopped
		if (!PlaylistStatus.SAVING.equals(status))
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		// The builder is cancelled whatever the status, because savePlaylist never uses it.
		if (builder != null && (builder.isRunning() || builder.isPending()))
		{
			builder.cancel();
		}

		super.onDestroy();
	}

	public static String getPrefix()
	{
		return PREFIX;
	}

	/**
	 * CANCEL is intercepted here because onHandleIntent handles intents one after another. A
	 * queued CANCEL would only run after the work it should stop had finished.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

				if (builder != null)
					builder.cancel();

				stopSelf();
			}
		}
		// The CANCEL intent is still queued by super. onHandleIntent has no branch for it, so it
		// does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day: 24 * 60 * 60000 = 86,400,000 ms. createLoadIntent passes 0
				// instead, which turns off the age check.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60000L);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Returns null for every failure; the status set inside loadPlaylist records which
				// failure it was.
				Playlist pl = loadPlaylist(filename, maxAge);

				// Cancellation is checked after the load, so a CANCEL that arrives mid-load is
				// reported as CANCELLED_LOADING even if a playlist came back.
				if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				else if (pl == null)
				{
					// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
					// ERROR_LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
					return;
				}

				if (pl != null)
				{
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast is sent, so a receiver that calls
					// getLoadedPlaylist sees the new playlist.
					loadedPlaylist = pl;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist pl = null;
				Playlist expPl = null;
				String plId = null;

				// EXPAND has no playlist input of its own; it expands whatever playlist is
				// currently held.
				pl = loadedPlaylist;

				if (pl != null)
				{
					plId = pl.id;
				} else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off the save. A null filename passes this check, but
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, pl.id);
					return;
				} else if (pl != null)
				{
					Resources res = getResources();

					if (res != null)
					{
						// The builder starts from the same id and title, and the lines below copy
						// the other metadata, so the expanded playlist keeps the original's
						// identity.
						builder = new Playlist.PlaylistBuilder(pl.id, pl.title);

						if (builder != null)
						{
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descrs = res.getStringArray(descrsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							builder.description = pl.description;
							builder.author = pl.author;
							builder.genre = pl.genre;
							builder.artwork = pl.artwork;
							builder.ownerClassName = pl.ownerClassName;
							expPl = builder.addTracks(files, titles, descrs, trackTypes).build();
						}
					}
				}

				// A cancel from another thread takes precedence over a result that was built
				// anyway.
				if (builder != null && builder.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plId);
					return;
				}
				else if (expPl != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(pl);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, plId);
					return;
				}

				if (expPl != null)
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaces the held playlist with the expanded one, so a later SAVE writes the
					// expanded version.
					loadedPlaylist = expPl;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expPl.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}

				if (saveAfter)
				{
					// savePlaylist sets its own SAVING, SAVED or ERROR_SAVING status and sends the
					// matching broadcast.
					savePlaylist(expPl, filename);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Writes the static playlist; if none is held, savePlaylist reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			}
		}
	}

	/**
	 * On a cancelled load, a failed load, a stale file, a missing file or an IOException it
	 * returns null. Each of these except cancellation sets a status that tells the caller the
	 * reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMS)
	{
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader();

		if (loader == null)
			return pl;

		try
		{
			long curTimeStamp = System.currentTimeMillis();
			loader.load(this, filename);

			if (loader.isCancelled() || loader.hasFailed())
			{
				// A cancelled load leaves the status at LOADING; onHandleIntent then sees the
				// cancelled flag and sets CANCELLED_LOADING.
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return pl;
			}

			// Age runs from the loader's timestamp to the moment just before loading began.
			long age = curTimeStamp - loader.timestamp;

			// Example: with maxAgeMS 86,400,000, a timestamp 90,000,000 ms old gives STALE. A
			// timestamp in the future gives a negative age, which is STALE too. A maxAgeMS of 0 or
			// less skips the check.
			if (maxAgeMS > 0 && (age < 0 || age > maxAgeMS))
			{
				setStatus(PlaylistStatus.STALE);
				return pl;
			}

			pl = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told only when no CANCEL has arrived.
			if (!cancelled)
				AudioService.onPlaylistLoaded(pl);
		}
		catch (FileNotFoundException e)
		{
			// This catch must come before the IOException one because FileNotFoundException is its
			// subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e)
		{
			setStatus(PlaylistStatus.ERROR_LOADING);
			e.printStackTrace();
		}
		return pl;
	}

	/**
	 * Lets other classes in the package replace the held playlist, for example before sending
	 * EXPAND or SAVE.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * The parameter shadows the static field of the same name; callers pass either that field or a
	 * freshly expanded playlist.
	 */
	private void savePlaylist(Playlist loadedPlaylist, String filename)
	{
		if (loadedPlaylist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Assigned to the shared loader field. Because the status is SAVING here, onDestroy leaves
		// this loader running.
		loader = new Playlist.PlaylistLoader(loadedPlaylist);

		if (loader == null)
			return;

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Both the field and the preferences are updated, so the status stays readable after the
	 * service is destroyed.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * EXPANDING counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus curStatus = readStatus(context);
		return (curStatus == PlaylistStatus.LOADING ||
				curStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as saving, since an expansion may end in a save.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus curStatus = readStatus(context);
		return (curStatus == PlaylistStatus.SAVING ||
				curStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus curStatus = readStatus(context);
		return (curStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * The status name is always attached so receivers can tell the cause. The filename and
	 * playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		if (playlist_id != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * A max age of 0 disables the staleness check, so any readable file loads regardless of its
	 * timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589552032_ada42d4175_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Returns UNKNOWN when no status has been written yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		final SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final String prefName = PREF_STATUS;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		if (pref != null && pref.contains(PREF_STATUS))
		{
			final String statusStr = pref.getString(prefName, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}

		return status;
	}

	private void saveStatus(String name, PlaylistStatus value)
	{
		final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String prefName = null;

		if (pref != null)
		{
			prefName = name;
			SharedPreferences.Editor prefEditor = pref.edit();

			if (prefEditor != null)
			{
				prefEditor.putString(prefName, value.name());
				// commit writes synchronously on the worker thread, so a readStatus that follows
				// sees the new value.
				prefEditor.commit();
			}
		}
	}
}
