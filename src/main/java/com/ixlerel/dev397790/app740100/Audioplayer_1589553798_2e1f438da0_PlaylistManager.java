/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each request first records a PlaylistStatus in a
 * private preferences file, and the static isLoading, isSaving and isExpanding checks read it back
 * from there. A loaded or expanded playlist is kept in a static field that is shared with package
 * callers, and expand and save both work on that field. Cancel requests are handled on the main
 * thread, through volatile flags that the worker checks after each step.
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

public class Audioplayer_1589553798_2e1f438da0_PlaylistManager extends IntentService {
  private static final String KEY_STATUS = "STATUS";
  /**
   * Used only when a load intent lacks the max-age extra; 24 × 3600 × 1000 = 86,400,000 ms.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 3600 * 1000; // 24 hours

  // also used as the name of the shared preferences file
  private static final String ACTION_PREFIX =
      "com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager";

  private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";

  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";

  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";

  private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

  private static final String EXTRA_FILENAME =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";

  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILES_RES_ID =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  private static final String EXTRA_PLAYLIST_ID =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS =
      "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";

  private LocalBroadcastManager broadcastManager;

  /**
   * Static, so it is shared by every instance of the service and keeps its value after the service
   * is destroyed, for as long as the process lives.
   */
  private static Playlist currentPlaylist;

  /**
   * The builder, loader, status and cancel flag are written on the main thread by onStartCommand
   * and onDestroy, and read on the worker thread, so volatile makes each write visible across
   * threads.
   */
  private volatile Playlist.PlaylistBuilder expander;
  private volatile Playlist.PlaylistLoader fileHandler;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;

  public Audioplayer_1589553798_2e1f438da0_PlaylistManager() {
    super("Audioplayer_1589553798_2e1f438da0_PlaylistManager");
  }

  public static String getActionPrefix() {
    // The trailing dot lets a receiver tell by prefix whether an action string came from this
    // service.
    return ACTION_PREFIX + ".";
  }

  static void setCurrentPlaylist(Playlist newPlaylist) {
    currentPlaylist = newPlaylist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Expanding counts as loading, and as saving below, so either check reports work in progress for
   * the whole of an expansion.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper contextWrapper) {
    final PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns UNKNOWN when no status has been stored yet; otherwise the stored enum name is parsed
   * back with valueOf.
   */
  private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs =
        contextWrapper.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(KEY_STATUS)) {
      String status = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
      result = PlaylistStatus.valueOf(status);
    }
    return result;
  }

  static Intent createLoadIntent(Context context, String fileName) {
    Intent intent = new Intent(
        ACTION_LOAD,
        null,
        context,
        Audioplayer_1589553798_2e1f438da0_PlaylistManager.class);
    // Because this method always sets the max-age extra, the 24-hour default in onHandleIntent
    // never applies to intents built here.
    intent.putExtra(EXTRA_FILENAME, fileName);
    // a max age of 0 disables the staleness check
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Returns null when the playlist is stale, missing, failed or cancelled, and it records the
   * reason in status. A cancelled load that did not fail leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
    fileHandler = new Playlist.PlaylistLoader();
    Playlist result = null;
    if (fileHandler == null) return result;
    try {
      // The time is captured before load runs, so a slow load does not add to the playlist's age.
      final long currentTime = System.currentTimeMillis();
      fileHandler.load(this, fileName);
      if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
        final long playlistAge = currentTime - fileHandler.timestamp;
        // With a 24-hour limit of 86,400,000 ms, a timestamp 90,000,000 ms old is stale. A
        // negative age means the timestamp lies in the future, and that is also treated as stale.
        if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
          setStatus(PlaylistStatus.STALE);
        } else {
          result = fileHandler.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          if (!cancelled) AudioService.onPlaylistLoaded(result);
        }
      } else if (fileHandler.hasFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return result;
  }

  private void savePlaylist(final Playlist playlist, final String fileName) {
    // A null or empty name is rejected before any loader is created, and the error broadcast still
    // carries the name if it is not null.
    if (playlist == null || fileName == null || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    fileHandler = new Playlist.PlaylistLoader(playlist);
    if (fileHandler == null) return;
    try {
      fileHandler.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * The field feeds broadcastError and the check in onDestroy, and the persisted copy feeds the
   * static is* queries, so both must change together.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    persistStatus(KEY_STATUS, status);
  }

  private void persistStatus(final String key, final PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    if (prefs == null) return;
    SharedPreferences.Editor editor = prefs.edit();
    if (editor == null) return;
    editor.putString(key, status.name());
    // commit writes the value synchronously, so a readStatus call made after setStatus returns
    // already sees the new value.
    editor.commit();
  }

  private void broadcastError(String fileName, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    // Puts the status in the Intent
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries whichever status was set last, so receivers can tell, for example, ERROR_SAVING from
    // CANCELLED_LOADING.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null) {
      intent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    // Broadcasts the Intent
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    // Puts the playlist info in the Intent
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, fileName);
    // Broadcasts the Intent
    broadcastManager.sendBroadcast(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        // canceling the loader task
        if (fileHandler != null) {
          fileHandler.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // canceling the expander task
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service also leads to onDestroy, which cancels any loader or builder that
        // is still pending or running.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Obtains a shared broadcast manager instance
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // cancel the loader task if not saving the playlist
    if (status != PlaylistStatus.SAVING) {
      if (fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning())) {
        fileHandler.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
    }
    // cancel the expander task
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * This method is invoked on the worker thread with a request to process. Only one Intent is
   * processed at a time, but the processing happens on a worker thread that runs independently
   * from other application logic. So, if this code takes a long time, it will hold up other
   * requests to the same IntentService, but it will not hold up anything else. When all
   * requests have been handled, the IntentService stops itself, so you should not call
   * {@link #stopSelf}.
   *
   * @param intent The value passed to {@link Context#startService(Intent)}. This may be null if the service is being restarted after its process has gone away.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    final String action = intent.getAction();
    // action = ACTION_LOAD
    if (ACTION_LOAD.equals(action)) {
      // Set before the file name is validated, so isLoading is already true as soon as the worker
      // starts this request.
      setStatus(PlaylistStatus.LOADING);
      final String fileName = intent.getStringExtra(EXTRA_FILENAME);
      final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
      if (fileName == null || "".equals(fileName)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
      // The flag from onStartCommand, the loader's own state and the builder's state are all
      // checked, because a cancel can reach any of them during the load.
      if (cancelled || (fileHandler != null && fileHandler.isCancelled()) || (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      // announce the loaded playlist or the failure
      if (playlist != null) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
        // Puts the playlist info in the Intent
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The static field is set before the broadcast is sent, so a receiver that calls
        // getCurrentPlaylist gets the new playlist.
        currentPlaylist = playlist;
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        // Broadcasts the Intent
        broadcastManager.sendBroadcast(broadcast);
      } else {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        // Puts the playlist info in the Intent
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // This is STALE, NOT_FOUND or ERROR_LOADING.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        // Broadcasts the Intent
        broadcastManager.sendBroadcast(broadcast);
      }
    }
    // action = ACTION_EXPAND
    else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion always starts from the playlist that was loaded or expanded last, so a load has
      // to have succeeded first.
      final Playlist playlist = currentPlaylist;
      if (playlist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      final String srcPlaylistId = playlist.id;
      // A missing resource-id extra yields 0. getStringArray throws Resources.NotFoundException
      // for an invalid id, and that exception is not caught here.
      final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      final String fileName = intent.getStringExtra(EXTRA_FILENAME);
      final boolean saveAfterExpanding
          = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

      Playlist result = null;
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      } else {
        final Resources res = getResources();
        if (res != null) {
          // create the builder
          expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
          if (expander != null) {
            final String[] files = res.getStringArray(filesResId);
            final String[] titles = res.getStringArray(titlesResId);
            final String[] descriptions = res.getStringArray(descriptionsResId);
            final String[] trackTypes = res.getStringArray(trackTypesResId);
            // copy playlist info to the builder
            expander.author = playlist.author;
            expander.artwork = playlist.artwork;
            expander.description = playlist.description;
            expander.genre = playlist.genre;
            expander.ownerClassName = playlist.ownerClassName;
            // expand the playlist with the tracks from the resources
            result = expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // The builder can be cancelled from the main thread while addTracks or build runs, so the
      // check comes after building.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, srcPlaylistId);
        return;
      }
      if (result != null) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlist);
        if (result != null) {
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
          // Puts the playlist info in the Intent
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The expanded playlist replaces the source playlist in the static field, so a later
          // expand or save works on the expanded one.
          currentPlaylist = result;
          broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
          // Broadcasts the Intent
          broadcastManager.sendBroadcast(broadcast);
        }
        // save the playlist if required
        if (saveAfterExpanding) {
          // Runs on the same worker call, and savePlaylist sets SAVING, so the final persisted
          // status is SAVED or ERROR_SAVING, not EXPANDED.
          savePlaylist(result, fileName);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, srcPlaylistId);
      }
    }
    // action = ACTION_SAVE
    else if (ACTION_SAVE.equals(action)) {
      // Saves whatever playlist is current at the time; if none is, savePlaylist records
      // ERROR_SAVING and broadcasts an error.
      setStatus(PlaylistStatus.SAVING);
      final Playlist playlist = currentPlaylist;
      final String fileName = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(playlist, fileName);
    }
    // action = ACTION_CANCEL, handled in onStartCommand
    else if (ACTION_CANCEL.equals(action)) {
    }
  }
}
