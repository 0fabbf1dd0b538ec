/*
 * Loads, expands and saves playlists as an IntentService, reporting each outcome through local
 * broadcasts and writing a status into private SharedPreferences that other components poll
 * through isLoading, isExpanding and isSaving. onStartCommand handles cancel requests on the main
 * thread as soon as they arrive, while onHandleIntent runs load, expand and save requests one
 * after another on the worker thread. A successful load or expand stores its result in the static
 * currentPlaylist. Expand reads that playlist as its source and save writes it out, so both need
 * an earlier load or a call to setCurrentPlaylist.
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

public class Audioplayer_1589550775_920e9322a9_PlaylistManager extends IntentService {
  /**
   * Static, so it outlives any one service instance; it is replaced by the loaded and expanded
   * broadcasts and read by expand, save and other classes.
   */
  private static Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand and onDestroy touch these on the main thread while
   * onHandleIntent assigns them on the worker thread; loader is also reused for saving, so it can
   * hold a save in progress.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Mirrors the last value written to preferences and is copied into error and not-loaded
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel intent in onStartCommand and checked after a load and before an expand.
   */
  private volatile boolean cancelled;

  private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.";
  private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
  private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
  private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";

  private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
  private static final String ACTION_ERROR = ACTION_PREFIX+"broadcast.ERROR";

  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
  private static final String EXTRA_STATUS = EXTRA_PREFIX+"STATUS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";

  /**
   * The action prefix without its trailing dot.
   */
  private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
  private static final String PREFS_KEY_STATUS = "STATUS";

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * EXPANDING counts as loading here and as saving in isSaving, since an expand may end with a
   * save.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (PlaylistStatus.LOADING.equals(status) ||
        PlaylistStatus.EXPANDING.equals(status));
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return PlaylistStatus.EXPANDING.equals(status);
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (PlaylistStatus.SAVING.equals(status) ||
        PlaylistStatus.EXPANDING.equals(status));
  }

  /**
   * Returns UNKNOWN when no status has been stored; a stored name matching no enum constant makes
   * valueOf throw IllegalArgumentException.
   */
  private static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences state = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if ((state != null) && (state.contains(PREFS_KEY_STATUS))) {
      String value = state.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(value);
    }
    return status;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * A max age of 0 turns off the staleness test in loadPlaylist, so the file is accepted whatever
   * its timestamp; the one-day default applies only to load intents that lack this extra.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589550775_920e9322a9_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
    return intent;
  }

  public Audioplayer_1589550775_920e9322a9_PlaylistManager() {
    super("Audioplayer_1589550775_920e9322a9_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A pending or running loader is cancelled unless a save is in progress, so a save is not
    // interrupted; the expander is cancelled in every case.
    if (!PlaylistStatus.SAVING.equals(status)) {
      if ((loader != null) && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
    }
    if ((expander != null) && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs before the intent is queued, so cancelling takes effect while the worker is busy; the
    // cancel intent still goes to super and reaches onHandleIntent, where it does nothing.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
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
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            86400000L);
        Playlist playlist = null;
        // A null filename gives an error broadcast with no filename extra.
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendError(filename, null);
        } else {
          playlist = loadPlaylist(filename, maxAge);
          // Cancellation is checked before the result, so a playlist that did load is discarded
          // and not broadcast.
          if (cancelled ||
              ((loader != null) && (loader.isCancelled())) ||
              ((expander != null) && (expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendError(filename, null);
          } else if (playlist != null) {
            // broadcast playlist loaded
            sendPlaylistLoaded(playlist, filename);
          } else {
            // The status extra holds whatever loadPlaylist set, such as STALE, NOT_FOUND or
            // ERROR_LOADING, so receivers can tell why nothing loaded.
            Intent notLoaded = new Intent();
            notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            notLoaded.putExtra(EXTRA_STATUS, status.name());
            notLoaded.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(notLoaded);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        String playlistId = null;
        int filesResId = 0;
        int titlesResId = 0;
        int descriptionsResId = 0;
        int trackTypesResId = 0;
        String filename = "";
        boolean saveAfterExpanding = false;
        Playlist srcPlaylist, playlist = null;

        // start expanding current playlist, **then**, optionally save it as a new playlist
        srcPlaylist = getCurrentPlaylist();
        if (srcPlaylist != null) {
          playlistId = srcPlaylist.id;
          filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes the empty-string test, so saving can still be attempted, and
          // savePlaylist then reports ERROR_SAVING.
          saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, srcPlaylist.id);
          } else if (srcPlaylist != null) {
            // create new expander
            Resources resources = getResources();
            if (resources != null) {
              // The builder takes the source id and title, then the image URL, listener URLs and
              // owner class name, and adds tracks from the four resource arrays.
              expander = new Playlist.PlaylistBuilder(srcPlaylist.id, srcPlaylist.title);
              if (expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.imageUrl = srcPlaylist.imageUrl;
                expander.listenerObserveUrl = srcPlaylist.listenerObserveUrl;
                expander.listenerParseUrl = srcPlaylist.listenerParseUrl;
                expander.listenerTrackUrl = srcPlaylist.listenerTrackUrl;
                expander.ownerClassName = srcPlaylist.ownerClassName;
                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // test if expander.cancel() was invoked!
          if (PlaylistStatus.CANCELLED_EXPANDING.equals(status)) {
            // cancellation has already been reported above
          } else if (((expander != null) && (expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, playlistId);
          } else {
            // test if playlist was correctly expanded!
            if (playlist != null) {
              // AudioService is told with the source playlist; the broadcast then replaces
              // currentPlaylist with the expanded one, which is what gets saved.
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(srcPlaylist);
              sendPlaylistExpanded(playlist);
              if (saveAfterExpanding) {
                // save expanded playlist!
                savePlaylist(playlist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              sendError(null, playlistId);
            }
          }
        } else {
          // With no current playlist there is nothing to expand, so the error carries neither
          // filename nor id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null current playlist or an empty or null filename ends in ERROR_SAVING.
        savePlaylist(getCurrentPlaylist(), filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * The new loader is stored in the field before loading so a cancel can reach it. The time is
   * read before the load, and age is measured against the loader's timestamp. For example, with
   * maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age exceeds maxAge, so the status
   * is STALE and null is returned. A timestamp after now gives a negative age and is also STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    loader = new Playlist.PlaylistLoader();
    if (loader == null) return null;
    Playlist playlist = null;
    try {
      long now = System.currentTimeMillis();
      loader.load(this, filename);
      // test if the loader was interrupted
      if (loader.isCancelled() || (loader.hasFailed())) {
        // A cancelled load returns null without changing the status, leaving LOADING until
        // onHandleIntent sets CANCELLED_LOADING.
        if (!loader.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
      long age = now - loader.timestamp;
      if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      } else {
        playlist = loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // Status becomes FRESH even if a cancel arrives now; onHandleIntent then overrides it with
        // CANCELLED_LOADING, and AudioService is told only when nothing was cancelled.
        if (!cancelled && !loader.isCancelled()) AudioService.onPlaylistLoaded(playlist);
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  private void savePlaylist(Playlist from, String filename) {
    if ((from == null) || (filename == null) || ("".equals(filename))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // The save goes through the shared loader field, and onDestroy skips cancelling it while the
      // status is SAVING.
      loader = new Playlist.PlaylistLoader(from);
      if (loader == null) return;
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(filename);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
      }
    }
  }

  /**
   * The field and the stored preference are updated together, and commit writes synchronously, so
   * the static status checks see the new value once this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(PREFS_KEY_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (state != null) {
      SharedPreferences.Editor editor = state.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * currentPlaylist is set before the broadcast, so receivers calling getCurrentPlaylist see the
   * new playlist; a null playlist sends nothing.
   */
  private void sendPlaylistLoaded(Playlist playlist, String filename) {
    if (playlist != null) {
      Intent loaded = new Intent();
      loaded.setAction(ACTION_PLAYLIST_LOADED);
      loaded.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist);
      loaded.putExtra(EXTRA_FILENAME, filename);
      loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(loaded);
    }
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * As with loading, currentPlaylist is replaced before receivers are told, here by the expanded
   * playlist.
   */
  private void sendPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent loaded = new Intent();
      loaded.setAction(ACTION_PLAYLIST_EXPANDED);
      loaded.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist);
      loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(loaded);
    }
  }

  private void sendPlaylistSaved(String filename) {
    Intent saved = new Intent();
    saved.setAction(ACTION_PLAYLIST_SAVED);
    saved.addCategory(Intent.CATEGORY_DEFAULT);
    saved.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(saved);
  }

  /**
   * The status extra is whatever was last set, so callers set the status before calling this;
   * filename and id extras are added only when non-null.
   */
  private void sendError(String filename, String playlistId) {
    Intent error = new Intent();
    error.setAction(ACTION_ERROR);
    error.addCategory(Intent.CATEGORY_DEFAULT);
    error.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) error.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null) error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(error);
  }
}
