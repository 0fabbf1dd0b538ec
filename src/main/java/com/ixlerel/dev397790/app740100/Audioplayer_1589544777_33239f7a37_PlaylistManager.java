/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. LOAD reads a file through a
 * PlaylistLoader and can reject it as too old. A successful load is kept in a static field that
 * EXPAND and SAVE then work on. EXPAND appends tracks taken from string-array resources and can
 * save right after. Each status change is stored in private SharedPreferences, so static helpers
 * can query progress from other components. A CANCEL intent is caught in onStartCommand on the
 * main thread, where it sets a volatile flag and cancels the current loader or expander.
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

public class Audioplayer_1589544777_33239f7a37_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives this service instance between intents; LOAD and EXPAND replace it only
   * on success, and EXPAND and SAVE read it as their input.
   */
  private static Playlist loadedPlaylist;
  /**
   * Holds the last value passed to setStatus; broadcastError and the LOAD failure broadcast copy
   * its name into the STATUS extra, so it must be set before they run.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
   * nothing here clears it again for this instance.
   */
  private volatile boolean cancelled;
  /**
   * Held in a field rather than a local, so that onStartCommand and onDestroy can reach the job in
   * flight and mark it CANCELLED.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Assigned in onCreate; every broadcast below depends on it.
   */
  private LocalBroadcastManager localBroadcastManager;
  
  public Audioplayer_1589544777_33239f7a37_PlaylistManager()
  {
    super("Audioplayer_1589544777_33239f7a37_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.LOAD", null, context, Audioplayer_1589544777_33239f7a37_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
    // A max age of 0 turns the staleness check in loadPlaylist off, so any readable file is
    // accepted.
    intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null on cancel, failure, stale data, a missing file or an I/O error. In each case
   * except cancel, the reason is left in status.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;
    // Stored in the field before load begins, so a CANCEL arriving while it runs can set its state
    // to CANCELLED.
    loader = new Playlist.PlaylistLoader();
  
    if (loader != null)
    {
      try
      {
        // The clock is read before loading, so age is measured from when the request started, not
        // from when reading ended.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if ((loader.isCancelled()) || (loader.hasFailed())) {
          if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
          return null;
        }
        long age = now - loader.timestamp;
        // A limit of 0 or less disables the check. With the default of 86400000 ms, a timestamp
        // 90000000 ms old gives age 90000000 > 86400000 and yields STALE; a timestamp later than
        // now gives a negative age and is STALE too.
        if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService learns of the new playlist here, before the LOADED broadcast goes out, and
        // only if no cancel has been flagged.
        if (!cancelled) AudioService.onPlaylistLoaded(playlist);
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return playlist;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
    }
    return playlist;
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.";
  }
  
  /**
   * Replaces the static playlist directly, without a LOAD; the next EXPAND or SAVE uses whatever
   * was set here.
   */
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, or a null or empty filename, skips storage and falls through to the
    // ERROR_SAVING report below.
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // The loader field now wraps this playlist; with status SAVING, onDestroy leaves it alone.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Reached for invalid input and after an IOException; a successful save returns before this.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
    localBroadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so readStatus in another component sees the new status once
        // this returns.
        editor.commit();
      }
    }
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    localBroadcastManager.sendBroadcast(intent);
  }
  
  /**
   * The static queries read the stored status, not the field, so they need only a ContextWrapper
   * and also work while no instance is alive; a status left from an earlier run still counts.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  /**
   * EXPANDING counts as loading here, so during an expand isLoading, isSaving and isExpanding all
   * return true.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * EXPANDING counts as saving too, since an expand can end with a save.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  private static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      // The stored string is turned back with valueOf, so it has to be a PlaylistStatus name, as
      // saveStatus writes.
      return PlaylistStatus.valueOf(name);
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Broadcasts go only to receivers registered with LocalBroadcastManager in this process.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // The loader is left running while the status is SAVING; otherwise a pending or running loader
    // or expander is cancelled as the service is torn down.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Each branch sets a starting status and then reports by local broadcast; a null intent, an
    // unknown action and CANCEL do nothing here.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME");
        // Without the extra the limit is one day (86400000 ms); intents from createLoadIntent
        // carry 0 and skip the check.
        long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        // Cancel is checked before the null result, so a cancelled load reports CANCELLED_LOADING
        // through the error broadcast instead of PLAYLIST_NOT_LOADED.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // STATUS tells receivers why loading failed (STALE, NOT_FOUND, ERROR_LOADING).
        if (playlist == null) {
          Intent broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS", status.name());
          broadcast.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
          localBroadcastManager.sendBroadcast(broadcast);
          return;
        }
        if (playlist != null)
        {
          Intent broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // Replaced only on success, so a failed load keeps the previous playlist for EXPAND and
          // SAVE.
          loadedPlaylist = playlist;
          broadcast.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
          broadcast.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          localBroadcastManager.sendBroadcast(broadcast);
        }
        return;
      }
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Works on the playlist kept by the last successful LOAD or by setLoadedPlaylist; with
        // none it fails at once with a null id.
        Playlist playlist = Audioplayer_1589544777_33239f7a37_PlaylistManager.loadedPlaylist;
        String playlistId;
        if (playlist != null) {
          playlistId = playlist.id;
        } else {
          playlistId = null;
        }
        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        String filename = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME");
        // Only an empty filename turns saving off; a missing filename with the flag set still
        // reaches savePlaylist, which then reports ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
  
        Playlist expandedPlaylist = expanderResult(playlistId, intent, playlist);
        // expanderResult has already reported a cancel seen before the expander was built.
        if (status == PlaylistStatus.CANCELLED_EXPANDING) {
          return;
        }
  
        // Catches a cancel that reached the expander while it was adding tracks, after the early
        // check in expanderResult.
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);//null=EXTRA_FILENAME
          return;
        }
        if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(playlist);
          if (expandedPlaylist != null)
          {
            Intent broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before the broadcast, so receivers that call getLoadedPlaylist see the new
            // tracks.
            loadedPlaylist = expandedPlaylist;
            broadcast.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            localBroadcastManager.sendBroadcast(broadcast);
          }
          // Saving runs after the EXPANDED status and broadcast, so a failed save moves the status
          // to ERROR_SAVING without undoing the expand.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);//null=EXTRA_FILENAME
        }
        return;
      }
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(Audioplayer_1589544777_33239f7a37_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME"));
        return;
      }
      // Cancel work happens in onStartCommand; by the time this queued intent runs, the flag is
      // already set.
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }
  
  /**
   * Returns null when cancelled, when the source playlist is null or when resources are
   * unavailable; on cancel it also sets CANCELLED_EXPANDING and sends the error, which the caller
   * detects through the status.
   */
  private Playlist expanderResult(String playlistId, Intent intent, Playlist playlist)
  {
    Playlist expandedPlaylist = null;
    // The four extras name string-array resources that are passed to addTracks in this order; each
    // defaults to 0 when absent.
    int filesResId = intent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", 0);
    int titlesResId = intent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", 0);
    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    if (cancelled)
    {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      broadcastError(null, playlistId);
      return null;
    }
    if (playlist != null) {
      Resources resources = getResources();
      if (resources != null)
      {
        // Kept in the field so a CANCEL on the main thread can call cancel while addTracks runs;
        // the new playlist keeps the source id and title.
        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
        if (expander != null)
        {
          String[] files = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          // Artist, genre, album, artwork and owner class are copied from the source playlist
          // before tracks are added.
          expander.defaultArtist = playlist.defaultArtist;
          expander.defaultGenre = playlist.defaultGenre;
          expander.defaultAlbum = playlist.defaultAlbum;
          expander.defaultArtwork = playlist.defaultArtwork;
          expander.ownerClassName = playlist.ownerClassName;
          expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
        }
      }
      else
      {
        expandedPlaylist = null;
      }
    }
    return expandedPlaylist;
  }
  
  /**
   * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes effect
   * here even while an earlier intent is still being handled.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // The CANCEL intent is still passed to the super call below and queued like any other.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
