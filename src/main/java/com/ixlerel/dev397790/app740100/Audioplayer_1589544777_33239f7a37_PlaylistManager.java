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
 * IntentService that runs LOAD, EXPAND and SAVE intents one at a time on its worker thread. Each
 * status change is also written to SharedPreferences, so the static isLoading/isSaving/isExpanding
 * checks work from any ContextWrapper without a service instance.
 */
public class Audioplayer_1589544777_33239f7a37_PlaylistManager extends IntentService
{
  /**
   * Static, so the playlist outlives this service instance and is shared with getLoadedPlaylist
   * and setLoadedPlaylist.
   */
  private static Playlist loadedPlaylist;
  /**
   * These fields are volatile because onStartCommand writes them on the main thread while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager localBroadcastManager;
  
  public Audioplayer_1589544777_33239f7a37_PlaylistManager()
  {
    super("Audioplayer_1589544777_33239f7a37_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1589544777_33239f7a37_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 turns off the staleness check in loadPlaylist. If the extra were missing,
    // onHandleIntent would use 86400000 ms (24 h) instead.
    long l = 0L;
    localIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
    return localIntent;
  }
  
  /**
   * Returns null on cancel, failure, stale data, a missing file or an I/O error. In each case
   * except cancel, the reason is left in status.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localObject = null;
    loader = new Playlist.PlaylistLoader();
  
    if (loader != null)
    {
      try
      {
        // The time is taken before reading, so a slow read does not count towards the file's age.
        Long localLong = Long.valueOf(System.currentTimeMillis());
        loader.load(this, paramString);
        if ((loader.isCancelled()) || (loader.hasFailed())) {
          if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
          return null;
        }
        // Example: with a max age of 86400000 and a savedTime 25 h ago, the age is 90000000 > max,
        // so the result is STALE. A negative age, meaning savedTime is in the future, is also
        // treated as STALE.
        long l = localLong.longValue() - loader.timestamp;
        if ((paramLong > 0L) && ((l < 0L) || (l > paramLong)))
        {
          setStatus(PlaylistStatus.STALE);
          return localObject;
        }
        localObject = loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        if (!cancelled) AudioService.onPlaylistLoaded(localObject);
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return localObject;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return localObject;
      }
    }
    return localObject;
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.";
  }
  
  static void setLoadedPlaylist(Playlist paramPlaylist)
  {
    loadedPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist or a null or empty filename goes straight to ERROR_SAVING. broadcastError
   * leaves the filename out when it is null.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * commit() writes synchronously, so readStatus in another component sees the new value as soon
   * as this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", paramString);
    localBroadcastManager.sendBroadcast(localIntent);
  }
  
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localObject1 = getSharedPreferences("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager", 0);
    if (localObject1 != null) {
      SharedPreferences.Editor localObject = localObject1.edit();
      if (localObject != null)
      {
        localObject.putString(paramString, paramPlaylistStatus.name());
        localObject.commit();
      }
    }
  }
  
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS", status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    localBroadcastManager.sendBroadcast(localIntent);
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  private static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      String localObject2 = localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      // Stored names must match PlaylistStatus constants. valueOf throws on an unknown name, so
      // renaming a constant breaks statuses persisted earlier.
      return PlaylistStatus.valueOf(localObject2);
    }
    return PlaylistStatus.UNKNOWN;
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
    // A loader is not cancelled while status is SAVING, so a write in progress is not marked
    // cancelled when the service is destroyed.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      Object localObject1 = paramIntent.getAction();
      Object localObject2;
      Object localObject3;
      Object localObject5;
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.LOAD".equals(localObject1))
      {
        // LOADING is set before any validation, so isLoading reports true for the whole request.
        setStatus(PlaylistStatus.LOADING);
        localObject2 = paramIntent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME");
        long l = paramIntent.getLongExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((localObject2 == null) || ("".equals(localObject2))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError((String)localObject2, null);
          return;
        }
        localObject5 = loadPlaylist((String)localObject2, l);
        // Cancellation takes precedence over any result, including a playlist that loaded
        // successfully.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError((String)localObject2, null);
          return;
        }
        // STATUS tells receivers why loading failed (STALE, NOT_FOUND, ERROR_LOADING).
        if (localObject5 == null) {
          localObject1 = new Intent();
          ((Intent)localObject1).setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          ((Intent)localObject1).addCategory("android.intent.category.DEFAULT");
          ((Intent)localObject1).putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS", status.name());
          ((Intent)localObject1).putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", (String)localObject2);
          localBroadcastManager.sendBroadcast((Intent)localObject1);
          return;
        }
        if (localObject5 != null)
        {
          localObject1 = new Intent();
          ((Intent)localObject1).setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_LOADED");
          ((Intent)localObject1).addCategory("android.intent.category.DEFAULT");
          // The static is set before the broadcast, so receivers calling getLoadedPlaylist see the
          // new playlist.
          loadedPlaylist = ((Playlist)localObject5);
          ((Intent)localObject1).putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", (String)localObject2);
          ((Intent)localObject1).putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID", ((Playlist)localObject5).id);
          localBroadcastManager.sendBroadcast((Intent)localObject1);
        }
        return;
      }
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.EXPAND".equals(localObject1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        localObject3 = Audioplayer_1589544777_33239f7a37_PlaylistManager.loadedPlaylist;
        if (localObject3 != null) {
          // The id is read before the null check, so an error broadcast for a missing playlist
          // carries a null PLAYLIST_ID.
          localObject2 = ((Playlist)localObject3).id;
        } else {
          localObject2 = null;
        }
        if (localObject3 == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, (String)localObject2);
          return;
        }
        localObject1 = paramIntent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME");
        // A null filename passes the empty-string test. If SAVE_AFTER_EXPANDING is true,
        // savePlaylist then reports ERROR_SAVING.
        boolean bool3 = (!"".equals(localObject1)) && (paramIntent.getBooleanExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
  
        localObject5 = expanderResult((String)localObject2, paramIntent, (Playlist)localObject3);
        // expanderResult has already reported a cancel seen before the expander was built.
        if (status == PlaylistStatus.CANCELLED_EXPANDING) {
          return;
        }
  
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, (String)localObject2);//null=EXTRA_FILENAME
          return;
        }
        if (localObject5 != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the playlist as it was before expansion. loadedPlaylist is
          // replaced by the expanded one just below.
          AudioService.onPlaylistExpanded((Playlist)localObject3);
          if (localObject5 != null)
          {
            paramIntent = new Intent();
            paramIntent.setAction("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            paramIntent.addCategory("android.intent.category.DEFAULT");
            loadedPlaylist = ((Playlist)localObject5);
            paramIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.PLAYLIST_ID", ((Playlist)localObject5).id);
            localBroadcastManager.sendBroadcast(paramIntent);
          }
          if (bool3) {
            savePlaylist((Playlist)localObject5, (String)localObject1);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, (String)localObject2);//null=EXTRA_FILENAME
        }
        return;
      }
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.SAVE".equals(localObject1))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(Audioplayer_1589544777_33239f7a37_PlaylistManager.loadedPlaylist, paramIntent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME"));
        return;
      }
      if ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.CANCEL".equals(localObject1)) {}
    }
  }
  
  /**
   * The cancelled flag is checked only once, before the expander is built. A cancel that arrives
   * later is seen through expander.isCancelled() in the caller.
   */
  private Playlist expanderResult(String parObjecton, Intent paramIntent, Playlist paramPlaylist)
  {
    Playlist localPlaylist = null;
    // All four resource ID extras must be supplied. An ID of 0 makes getStringArray throw
    // Resources.NotFoundException.
    int i = paramIntent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", 0);
    int j = paramIntent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", 0);
    int k = paramIntent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    int m = paramIntent.getIntExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    if (cancelled)
    {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      broadcastError(null, parObjecton);
      return null;
    }
    if (paramPlaylist != null) {
      Resources localResources = getResources();
      if (localResources != null)
      {
        expander = new Playlist.PlaylistExpander(paramPlaylist.id, paramPlaylist.title);
        if (expander != null)
        {
          String[] localObject1 = localResources.getStringArray(i);
          String[] localObject2 = localResources.getStringArray(j);
          String[] localObject3 = localResources.getStringArray(k);
          String[] localObject4 = localResources.getStringArray(m);
          // Playlist-level defaults are copied onto the expander before setTracks/build.
          expander.defaultArtist = paramPlaylist.defaultArtist;
          expander.defaultGenre = paramPlaylist.defaultGenre;
          expander.defaultAlbum = paramPlaylist.defaultAlbum;
          expander.defaultArtwork = paramPlaylist.defaultArtwork;
          expander.ownerClassName = paramPlaylist.ownerClassName;
          localPlaylist = expander.addTracks(localObject1, localObject2, localObject3, localObject4).build();
        }
      }
      else
      {
        localPlaylist = null;
      }
    }
    return localPlaylist;
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // onStartCommand runs on the main thread before the intent is queued. This lets CANCEL
    // interrupt work the worker thread is already doing, instead of waiting behind it.
    if ((paramIntent != null) && ("com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued. onHandleIntent does nothing for it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
