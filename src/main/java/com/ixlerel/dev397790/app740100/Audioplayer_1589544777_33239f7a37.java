/*
 * Runs an audio playlist screen: a RecyclerView of tracks with play, pause, previous, next,
 * shuffle and repeat controls, bound to AudioService for playback and to AudioCacheService for
 * downloads. The playlist is built directly from resource arrays, or, when Playlist.isExpandable
 * says so, loaded or expanded by the PlaylistManager service, which answers with local broadcasts;
 * PlaylistManagerReceiver then swaps in the new playlist, syncs it with the service and redraws
 * the list. onStart binds the services and registers the receivers, and onStop saves, unbinds and
 * unregisters, so service and view fields are only dependable between the two. Shuffle and repeat
 * modes persist in a named preferences file, and the list scroll position persists in the
 * activity's own preferences. Per-track context menus open track info dialogs fed by background
 * tasks, set a track as ringtone, notification or alarm sound after a permission flow, share a
 * track, and drive cache downloads.
 */
package com.ixlerel.dev397790.app740100;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the control buttons, as the track-tap listener for
 * PlaylistAdapter, and as the builder of each row's context menu.
 */
public class Audioplayer_1589544777_33239f7a37 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
    PlaylistAdapter.ContextMenuCreator {
  private static final String ANALYTICS_NAME = "Audio";
  /**
   * File the playlist manager loads from and saves to; the same name goes into the load, expand
   * and save intents so all three work on one file.
   */
  private static final String PLAYLIST_FILENAME = "Audioplayer_1589544777_33239f7a37_playlist.json";
  /**
   * Id given to every playlist built here, both the resource-built one in onCreate and the seed
   * playlist in expandPlaylist.
   */
  private static final String PLAYLIST_KEY = "Audioplayer_1589544777_33239f7a37/playlist_0";
  /**
   * When the cache service connects it switches to this cache name and then merges and deletes the
   * older cache named below.
   */
  private static final String CACHE_NAME_NEW = "audio_cache.dat";
  private static final String CACHE_NAME_OLD = "Audioplayer_1589544777_33239f7a37_cache.dat";
  /**
   * Name of the shared preferences file that getPrefs opens for the saved shuffle and repeat
   * modes; it is separate from the activity preferences used by saveListPosition.
   */
  private static final String PREFS_KEY = "com.ixlerel.dev397790.app740100.AudioActivity";
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Bundle key for lastBadHtml, so a live-stream uri whose stats failed is still skipped after the
   * activity is recreated.
   */
  private static final String PREF_LAST_BAD7_HTML = "LastBad7Html";
  /**
   * Keys in the activity's private preferences written by saveListPosition; only the list index is
   * read back, by restoreListPosition.
   */
  private static final String STATE_SAVED_POSITION = "listIndex";
  private static final String PREF_PLAYER_STATE = "playerState";
  private static final String PREF_CURRENT_TRACK = "currentTrack";

  /* Save Instance Constants */
  private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate to rebuild the track info
   * dialog, the status line and the refresh action state.
   */
  private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String STATE_STATUS_TEXT = "StatusText";
  private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  /* Activity Service Constants */
  private static final String PLAYER_TYPE_EXTRA = "com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE";
  /**
   * Extras and actions for intents sent to AudioService and AudioCacheService, and the actions of
   * the broadcasts that AudioServiceReceiver listens for.
   */
  private static final String TRACK_INDEX_EXTRA = "com.ixlerel.dev397790.app740100.extra.TRACK_INDEX";
  private static final String PLAYLIST_ID_EXTRA = "com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID";
  private static final String PLAYLIST_MANAGER_PREFIX_EXTRA = "com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX";
  private static final String TITLE_EXTRA = "com.ixlerel.dev397790.app740100.extra.TITLE";
  private static final String PLAYLIST_LOAD_INTENT_EXTRA = "com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT";
  private static final String FROM_URI_EXTRA = "com.ixlerel.dev397790.app740100.extra.FROM_URI";
  private static final String AUTOPLAY_EXTRA = "com.ixlerel.dev397790.app740100.extra.AUTOPLAY";
  private static final String AUTOPLAY_INTENT_EXTRA = "com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT";
  private static final String STATE_EXTRA = "com.ixlerel.dev397790.app740100.extra.STATE";
  private static final String SEEK_POSITION_EXTRA = "com.ixlerel.dev397790.app740100.extra.SEEK_POSITION";
  private static final String NOW_PLAYING_TEXT_EXTRA = "com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT";
  private static final String ERROR_MESSAGE_EXTRA = "com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE";
  private static final String AUDIO_ACTION_PLAY = "com.ixlerel.dev397790.app740100.audio.action.PLAY";
  private static final String AUDIO_ACTION_START = "com.ixlerel.dev397790.app740100.audio.action.START";
  private static final String CACHE_ACTION_DOWNLOAD = "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD";
  private static final String CACHE_ACTION_DELETE = "com.ixlerel.dev397790.app740100.AudioCache.action.DELETE";
  private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED";
  private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED";
  private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED";
  private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED";
  private static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.broadcast.ERROR";
  /* Set Ringtone Service Constants */
  private static final String RINGTONE_AUDIO_ITEM_EXTRA = "com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM";
  /**
   * Extras sent to SetRingtoneService by startSetSound, and the broadcasts that
   * SetRingtoneReceiver is registered for.
   */
  private static final String RINGTONE_AUDIO_FOLDER_EXTRA = "com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER";
  private static final String RINGTONE_TYPE_EXTRA = "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE";
  private static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET";
  private static final String BROADCAST_RINGTONE_ERROR = "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR";
  /* Playlist Manager Constants */
  private static final String PLAYLIST_ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.EXPAND";
  /**
   * Actions, extras and broadcasts shared with the playlist manager service; onCreate sends LOAD,
   * expandPlaylist sends EXPAND and savePlaylist sends SAVE.
   */
  private static final String PLAYLIST_ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.SAVE";
  private static final String PLAYLIST_ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.action.LOAD";
  private static final String FILES_RES_ID_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
  private static final String TITLES_RES_ID_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
  private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String TRACK_TYPES_RES_ID_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String FILENAME_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
  private static final String SAVE_AFTER_EXPAND_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /**
   * Carries the maximum age in milliseconds with the load request; onCreate sends either 24 hours
   * or 0.
   */
  private static final String MAX_AGE_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String STATUS_EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589544777_33239f7a37.PlaylistManager.broadcast.ERROR";

  /**
   * Start-intent extra holding a track index to auto-play; onCreate reads it only on a fresh
   * creation, never after a recreation.
   */
  private static final String AUTO_PLAY_EXTRA = "AutoPlayTrack";
  /**
   * A start from the notification turns off initialLoad, so opening the screen that way never
   * auto-plays the first track.
   */
  private static final String FROM_NOTIFICATION_EXTRA = "fromNotification";
  private static boolean enabledByDefault = true;
  private static AndromoActivity.ParentReachability themeHelper = new AndromoActivity.ParentReachability();
  /**
   * Permission request codes for the three sound kinds; the same numbers travel as the type
   * argument of setSoundWithPermission and are mapped to RingtoneManager types before
   * startSetSound runs.
   */
  private static final int PERMISSIONS_REQUEST_SET_RINGTONE = 1;
  private static final int PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND = 2;
  private static final int PERMISSIONS_REQUEST_SET_ALARM_SOUND = 3;
  /**
   * Request code for the system write-settings screen, matched in onActivityResult.
   */
  private static final int WRITE_SETTINGS_REQUEST = 50;
  /**
   * Ids for the legacy managed dialogs shown with showDialog and built in onCreateDialog.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Stays -1 until onCreate looks up the app name resource, which the share actions use for their
   * fallback text.
   */
  int appNameResId = -1; // set in onCreate
  /**
   * Created with the activity, so runnables posted to it run on the thread that built the
   * activity; track info callbacks use it to change dialogs.
   */
  private final Handler handler = new Handler();
  /**
   * Set true when a configuration-change instance is retained and reset to false in onPause.
   */
  private boolean retainingInstance;
  /**
   * Kept only when needRefreshAction holds; startRefreshSpinner expands its action view and
   * stopRefreshSpinner collapses it.
   */
  private MenuItem refreshMenuItem;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView trackTitleView;
  private SeekBar progressSeekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  /**
   * Tints for the controls; applyThemeColors replaces both from the toolbar theme or the toolbar
   * swatch.
   */
  private int activeIconColor = 0xdfffffff;
  private int inactiveIconColor = 0xdfffffff;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Playlist shown in the list; it is replaced whenever the playlist manager broadcasts a loaded
   * or expanded playlist, and may be the same object the service holds.
   */
  private Playlist playlist;
  /**
   * Set when the service connection completes and cleared in onDestroy; most playback actions do
   * nothing while it is null.
   */
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  /**
   * serviceBinding is set as soon as a bind is requested, so onStart does not bind twice and
   * onStop still unbinds a connection that has not completed yet.
   */
  private boolean serviceBound = false;
  private boolean cacheServiceBound = false;
  private boolean serviceBinding = false;

  /**
   * Chooses how the playlist is obtained: true means the manager service loads or expands it,
   * false means it is built from resource arrays in onCreate.
   */
  private boolean playlistExpandable;
  /**
   * True only for a fresh creation that did not come from the notification; it lets the first
   * connection or list refresh auto-play track 0 once.
   */
  private boolean initialLoad;
  /**
   * Display rotation captured in onCreate.
   */
  private int lastRotation = -1;

  /* Save Instance Variables */
  private boolean startProgressWhenReady;
  private boolean needRefreshAction;
  /* */
  private AudioCacheApi pendingWorker;
  /**
   * Started each time the cache service connects and cancelled in onStop.
   */
  private CacheUpdateTask cacheUpdateTask;
  /**
   * Switches for the ringtone, notification, alarm and share context-menu items and for the share
   * options item.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  private int toolbarColor;
  /**
   * Last text given to setTrackTitle; it is saved with the instance state and compared against the
   * no_track string to decide when the title may be replaced or cleared.
   */
  private String statusText;
  /**
   * Flips on every blink tick, so successive ticks alternate between showing and hiding the
   * current time.
   */
  private boolean titleBlinkVisible = false;
  // blinks the current time while paused
  private BlinkController titleBlinker = new BlinkController(new Runnable() {
    @Override public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
        titleBlinkVisible = !titleBlinkVisible;
      }
    }
  });
  /**
   * Copies the service position into the seek bar and time label; a position of -1 shows "0:00" as
   * the time instead of a formatted value.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override public void run() {
      if (audioService != null) {
        if (progressSeekBar != null) {
          int pos = audioService.getCurrentPosition();
          if (pos != -1) {
            progressSeekBar.setProgress(pos);
            setCurrentTime(TimeFormatter.format(pos));
          } else {
            progressSeekBar.setProgress(pos);
            setCurrentTime("0:00");
          }
          // reschedule runnable only if playing
          if (audioService.isPlaying()) {
            progressSeekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };
  /* Save Instance Variables */
  boolean showingTrackInfo;
  /**
   * Track info dialog contents, filled by showTrackInfo, saved in onSaveInstanceState and restored
   * in onCreate.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched while the progress dialog is up; it is saved as a parcelable,
   * and its presence on restore forces an immediate playlist load.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Running info fetch; cancelling the progress dialog or destroying the activity cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Uri of the last live stream whose remote stats came back null; isNewHtml refuses it, so that
   * stream's info is shown without another fetch.
   */
  volatile String lastBadHtml; // used for remote track info
  int trackInfoScrollY;
  /**
   * Index from the start intent, or -1; it is consumed once by whichever of onServiceConnected and
   * refreshPlaylistView first has both a playlist and a service.
   */
  private int autoPlayTrack = -1;
  /**
   * The sound request code and track index waiting on a permission or settings answer; every path
   * that finishes or abandons the request resets both to -1.
   */
  private int pendingRingtoneType = -1;
  private int pendingTrackIndex = -1;
  private View trackInfoView;
  /**
   * Read from PodcastPreferences in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One toast reused by showToast, so a new message replaces the text of the current one.
   */
  private Toast toast = null;
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder exposes the service through serviceRef; the null checks below cover a reference
      // that has been cleared.
      ServiceBinder binder = (ServiceBinder) service;
      audioService = (AudioService) binder.serviceRef.get();
      serviceBound = true;
      // Runs before the playlist handover so the seek bar and title show what the service is
      // already doing.
      refreshPlaybackState();
      if (audioService != null && isPlayingCurrentPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        if (titleBlinker != null) {
          titleBlinker.start();
        }
      }
      if ((playlist != null) && (audioService != null)) {
        Playlist currentFilePlaylist = audioService.getPlaylist();
        // If the service holds a non-empty list that isSameAs ours, the activity adopts the
        // service's instance so both share one current index and state; if the service has no list
        // or an empty one, ours is handed over; a different non-empty list is left alone.
        if ((currentFilePlaylist != null) && (currentFilePlaylist.size() != 0)) {
          if (playlist.isSameAs(currentFilePlaylist)) {
            playlist = currentFilePlaylist;
            // startIndex 0 with auto-play off means the handover itself never starts playback.
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(currentFilePlaylist);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
        }
        // only play track if still unplayed this session; as in refreshPlaylistView, only when
        // the service is stopped, or paused on another list
        boolean isPlayingCurrent = (playlist.isSameAs(audioService.getPlaylist()));
        boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrent);
        // A start-intent track wins over the initial load, and both requests are spent whether or
        // not playback was allowed.
        if (autoPlayTrack >= 0) {
          if (canAutoPlay) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          initialLoad = false; // overrides initial load
        } else if (initialLoad) {
          if (canAutoPlay) {
            playTrack(0);
          }
          initialLoad = false;
        }
      }
      // Icons are refreshed here because the mode getters can fall back to the service's values.
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
    }

    // Only the bound flag is cleared; audioService keeps its value until onDestroy.
    @Override public final void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
  };
  private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
    // switchCache runs first, then the old cache is merged and deleted, and only after both does
    // the update task read cache state.
    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      audioCacheService = (AudioCacheService) binder.serviceRef.get();
      cacheServiceBound = true;
      audioCacheService.switchCache(CACHE_NAME_NEW);
      audioCacheService.mergeAndDeleteCache(CACHE_NAME_OLD);
      cacheUpdateTask = new CacheUpdateTask();
      // The task reads the playlist, services and list straight from the activity fields rather
      // than from execute parameters.
      cacheUpdateTask.activity = Audioplayer_1589544777_33239f7a37.this;
      cacheUpdateTask.execute();
    }

    @Override public final void onServiceDisconnected(ComponentName className) {
      // Losing the cache service drops pendingWorker; audioCacheService itself keeps its value.
      pendingWorker = null;
    }
  };

  /**
   * True only when external storage is in the MEDIA_MOUNTED state; startSetSound refuses to set a
   * sound otherwise.
   */
  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * The result code from the write-settings screen is ignored; canWriteSettings is asked again,
   * and the waiting sound request is resumed only if the permission is now held and both pending
   * values are set.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == WRITE_SETTINGS_REQUEST) {
      if (canWriteSettings()) {
        if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
          // Resuming goes through setSoundWithPermission, so the storage permission is still
          // checked after write settings.
          setSoundWithPermission(pendingRingtoneType, pendingTrackIndex);
        }
      } else {
        // must have been denied, cancel
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Rebuilds the playback controls from the service: when the service is playing this playlist the
   * seek bar is enabled and filled, otherwise everything is reset to the "no track" state.
   */
  private void refreshPlaybackState() {
    // Looked up afresh on every call because onStop drops the reference.
    progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
    if (progressSeekBar != null) {
      // Set progress
      if ((audioService != null) && isPlayingCurrentPlaylist()) {
        progressSeekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          progressSeekBar.setMax(audioService.getDuration());
          // The title is taken from the service only when no title view is cached, no status
          // exists, or the status is the no_track placeholder, so an error message or other status
          // shown by the receiver is kept.
          if (trackTitleView == null
              || statusText == null
              || statusText.equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int pos = audioService.getCurrentPosition();
          if (pos != -1) {
            progressSeekBar.setProgress(pos);
            setCurrentTime(TimeFormatter.format(pos));
          } else {
            progressSeekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int dur = audioService.getDuration();
          // A duration of -1 shows as "0:00"; the seek bar maximum above uses getDuration as
          // returned.
          setTotalTime(dur != -1 ? TimeFormatter.format(dur) : "0:00");
          // reschedule runnable only if playing
          if (audioService.isPlaying()) {
            progressSeekBar.postDelayed(progressUpdater, 1000L);
          }
        } else { // audioService exists, but not prepared
          progressSeekBar.setProgress(0);
        }
        // The listener is installed on each refresh; a user drag seeks the service only while it
        // still plays this playlist, but the time label follows the drag whenever a service
        // exists.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
              if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                  audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormatter.format(progress));
              }
            }
          }

          @Override public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        // Reset progress
        progressSeekBar.setEnabled(false);
        progressSeekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopTitleBlink();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Gives "audio_event", the lower-cased analytics name followed by "_event".
   */
  private static String getAnalyticsEvent() {
    return ANALYTICS_NAME.toLowerCase() + "_event";
  }

  /**
   * Maps a RingtoneManager sound type to its display label for toasts; any other value throws
   * IllegalArgumentException, and every caller here passes one of the three types.
   */
  private String getSoundTypeName(int type) {
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
  }

  /**
   * Builds the "listening to" text as title (album, artist, extra), with only the parts that are
   * present. For example, title "Song", album "A", no artist and extra "Live" give "Song (A,
   * Live)". The path, when the item has one, is appended after a space. Without a title only the
   * path is used, and a null item gives an empty string.
   */
  private String describeItem(AudioItem ai) {
    String artistAndTitle = "";
    if (ai != null) {
      String title = ai.title;
      if ((title != null) && (title.length() > 0)) {
        String album = ai.album;
        String artist = ai.artist;
        // The third bracketed part is the item's year field.
        String extra = ai.year;
        boolean hasAlbum = ((album != null) && (album.length() > 0));
        boolean hasArtist = ((artist != null) && (artist.length() > 0));
        boolean hasExtra = ((extra != null) && (extra.length() > 0));
        if (hasAlbum || hasArtist || hasExtra) {
          artistAndTitle = title + " (";
          if (hasAlbum) {
            artistAndTitle += album;
            if (hasArtist) {
              artistAndTitle += ", " + artist;
            }
            if (hasExtra) {
              artistAndTitle += ", " + extra;
            }
          } else if (hasArtist) {
            artistAndTitle += artist;
            if (hasExtra) {
              artistAndTitle += ", " + extra;
            }
          } else if (hasExtra) {
            artistAndTitle += extra;
          }
          artistAndTitle += ")";
        } else {
          artistAndTitle = title;
        }
        // The uri is appended only when hasShareableUri holds; for example "Song (A, Live)" with a
        // shareable uri u becomes "Song (A, Live) u".
        if (ai.hasShareableUri()) {
          if (artistAndTitle.length() > 0) {
            artistAndTitle += " ";
          }
          artistAndTitle += ai.uri;
        }
      } else {
        // Without a title the bare uri is used, whether or not it is shareable.
        String path = ai.uri;
        if ((path != null) && (path.length() > 0)) {
          artistAndTitle = ai.uri;
        }
      }
    }
    // An empty text stays empty, so callers fall back to the app name.
    if (artistAndTitle.length() == 0) {
      return "";
    }
    // Wraps the text in the listening_to string resource.
    return getString(R.string.listening_to, artistAndTitle);
  }

  @Override public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // The playlist is handed over with startIndex 0 and playback is asked for through a
          // play-action intent carrying the playlist's current index, or 0 without a playlist.
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0; // doesn't play yet
          Intent intent =
              new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra(TRACK_INDEX_EXTRA,
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra(PLAYER_TYPE_EXTRA, 0);
          startService(intent);
          // Analytics
          getAnalyticsEvent();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(
              new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(
              new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // When the service plays this playlist it moves the track; otherwise only the local
        // playlist's index moves and the rows are redrawn, without starting playback.
        if (isPlayingCurrentPlaylist()) {
          startService(
              new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null) { // skip manually
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          startService(
              new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          // Marked as a MANUAL advance, the same way the service is asked to move for a user tap.
          playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle) {
        // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
        Playlist.ShuffleMode mode = getShuffleMode();
        if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  @Override public final void onTrackClick(int position) {
    // Negative positions, such as a RecyclerView NO_POSITION of -1, are ignored.
    if (position < 0) return;
    playTrack(position);
    // Analytics
    getAnalyticsEvent();
    getActivityTitleForAnalytics();
  }

  /**
   * Each menu item's group id picks the action and its item id carries the track position;
   * onContextItemSelected reads both back.
   */
  @Override public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
    if ((playlist != null) && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry is offered only when hasPhoneService reports a phone; notification and
      // alarm entries need only their switches.
      if (ringtoneEnabled && hasPhoneService()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // An item id of -1 carries no track position, so the base class handles it.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    switch (groupId) {
      // Only the item is stored and the progress dialog shown; onPrepareDialog starts the actual
      // fetch for pendingTrackInfoItem.
      case 6: // track info
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            pendingTrackInfoItem = selected;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;
      // Setting a sound first needs the write-settings permission; without it the user is sent to
      // the system screen and onActivityResult resumes the request.
      case 1:
        if (ringtoneEnabled) {
          if (canWriteSettings()) {
            setSoundWithPermission(PERMISSIONS_REQUEST_SET_RINGTONE, itemId);
          } else {
            requestWriteSettingsThenSet(PERMISSIONS_REQUEST_SET_RINGTONE, itemId);
          }
        }
        break;
      case 2:
        if (notificationSoundEnabled) {
          if (canWriteSettings()) {
            setSoundWithPermission(PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND, itemId);
          } else {
            requestWriteSettingsThenSet(PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND, itemId);
          }
        }
        break;
      case 3:
        if (alarmSoundEnabled) {
          if (canWriteSettings()) {
            setSoundWithPermission(PERMISSIONS_REQUEST_SET_ALARM_SOUND, itemId);
          } else {
            requestWriteSettingsThenSet(PERMISSIONS_REQUEST_SET_ALARM_SOUND, itemId);
          }
        }
        break;
      case 4: // share
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem selected = playlist.getItem(itemId);
            if (selected != null) {
              String artistAndTitle = describeItem(selected);
              if (artistAndTitle.length() == 0) {
                // When describeItem yields nothing, the text falls back to "listening to" plus the
                // app name.
                artistAndTitle =
                    getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, artistAndTitle);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                  .show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      // Builds an AudioService play intent for this track with the playlist id, the manager's
      // action prefix, the title when present and a pending intent that reloads the playlist file,
      // then passes it to the cache service as the autoplay intent of the download.
      case 11: // download and play
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if ((selected != null) && selected.isDownloadable() && !selected.type.isLiveStream()) {
            // Each pending intent gets a request code from IdGenerator.next(); PendingIntents that
            // match in action, component, data and request code are treated as one, so distinct
            // codes keep these apart.
            int requestCode = IdGenerator.next();
            Playlist currentPlaylist = playlist;
            String title = selected.title;
            Intent playIntent = new Intent(AUDIO_ACTION_PLAY, null, this, AudioService.class);
            playIntent.putExtra(TRACK_INDEX_EXTRA, itemId);
            playIntent.putExtra(PLAYER_TYPE_EXTRA, 0);
            if (currentPlaylist != null) {
              playIntent.putExtra(PLAYLIST_ID_EXTRA, currentPlaylist.id);
            }
            playIntent.putExtra(PLAYLIST_MANAGER_PREFIX_EXTRA,
                Audioplayer_1589544777_33239f7a37_PlaylistManager.getActionPrefix());
            if ((title != null) && !title.isEmpty()) {
              playIntent.putExtra(TITLE_EXTRA, title);
            }
            Intent loadIntent =
                Audioplayer_1589544777_33239f7a37_PlaylistManager.createLoadIntent(this,
                    PLAYLIST_FILENAME);
            playIntent.putExtra(PLAYLIST_LOAD_INTENT_EXTRA,
                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
            PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (pendingPlay != null) {
              // A bound cache service is called directly; otherwise the same uri, autoplay flag
              // and pending intent travel as extras on a download intent that starts the service.
              if (audioCacheService != null) {
                audioCacheService.download(selected.uri, false, true, pendingPlay);
              } else {
                Intent downloadIntent = new Intent(CACHE_ACTION_DOWNLOAD, null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra(FROM_URI_EXTRA, selected.uri);
                downloadIntent.putExtra(AUTOPLAY_EXTRA, true);
                downloadIntent.putExtra(AUTOPLAY_INTENT_EXTRA, pendingPlay);
                startService(downloadIntent);
              }
              // Analytics
              getAnalyticsEvent();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                  Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      case 12: // download
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          // Plain download with auto-play off; live streams and items that are not downloadable
          // are ignored.
          if ((selected != null) && selected.isDownloadable() && !selected.type.isLiveStream()) {
            if (audioCacheService == null) {
              Intent downloadIntent = new Intent(CACHE_ACTION_DOWNLOAD, null,
                  getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra(FROM_URI_EXTRA, selected.uri);
              downloadIntent.putExtra(AUTOPLAY_EXTRA, false);
              startService(downloadIntent);
            } else {
              audioCacheService.downloadAudio(selected.uri);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it nothing happens.
        if ((playlist != null) && (audioCacheService != null)) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            audioCacheService.cancelDownload(selected.uri);
          }
        }
        break;
      // Both groups simply play the track at the item's position.
      case 14:
      case 15:
        playTrack(itemId);
        // Analytics
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        break;
      case 16: // pause
        // Pause and stop act only when the service plays this same playlist and the chosen row is
        // its current track.
        if ((audioService != null) && (playlist != null)
            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
          startService(
              new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17: // stop
        if ((audioService != null) && (playlist != null)
            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
          startService(
              new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // On the service's current track the rewind seeks to 0 and also resets the stored progress;
      // on any other track it only resets the stored progress, and only with a bound cache
      // service.
      case 18: // rewind
        if ((audioService != null) && (playlist != null)) {
          boolean changed = false;
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
            }
            changed = true;
          } else if (audioCacheService != null) {
            audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
            changed = true;
          }
          if (changed) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the cached copy, through the bound cache service or else by starting it with a
      // delete intent.
      case 19: // delete
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            if (audioCacheService == null) {
              Intent deleteIntent = new Intent(CACHE_ACTION_DELETE, null,
                  getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra(FROM_URI_EXTRA, selected.uri);
              startService(deleteIntent);
            } else {
              audioCacheService.deleteCache(selected.uri);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    // Every group handled above reports the item as consumed, even when its conditions stopped it
    // from acting.
    return true;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed before onStart registers the three local receivers.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1589544777_33239f7a37_activity_title);

    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (musicControlsStub != null) {
      musicControlsStub.setLayoutResource(R.layout.music_controls);
      // An inflated id of View.NO_ID makes the stub leave the inflated root's own layout id
      // in place. The root keeps R.id.music_controls, which onToolbarSwatchReady looks up.
      musicControlsStub.setInflatedId(View.NO_ID);
      View inflated = musicControlsStub.inflate();
      // If inflation gives no view the stub is hidden.
      if (inflated == null) musicControlsStub.setVisibility(View.GONE);
    }

    // Fields may already hold views, so each is looked up only when missing and gets this activity
    // as click listener.
    if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) playButton.setOnClickListener(this);

    if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) pauseButton.setOnClickListener(this);

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) prevButton.setOnClickListener(this);

    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) nextButton.setOnClickListener(this);

    ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleIcon != null) shuffleIcon.setOnClickListener(this);

    ImageButton repeatIcon = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatIcon != null) repeatIcon.setOnClickListener(this);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true); // all items are same size
    layoutManager = new LinearLayoutManager(this); // one col layout manager
    recyclerView.setLayoutManager(layoutManager);

    // Resolved only once per instance.
    if (appNameResId == -1) {
      appNameResId = AppInfo.getNameResId(this);
    }

    // Becomes true when the info dialog was open or an info fetch was pending, which later makes
    // the playlist load request ask for a maximum age of 0.
    boolean restoringTrackInfo = false;
    if (savedInstanceState != null) {
      restoringTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = savedInstanceState.getString(PREF_LAST_BAD7_HTML);
      pendingTrackInfoItem =
          savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
      if (pendingTrackInfoItem != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
      // A saved status line is put back at once, before the service reconnects.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    }

    boolean fromNotification = false;

    Intent startIntent = getIntent();
    if (startIntent != null) {
      // Only a fresh creation reads the auto-play index, so rotating the screen never replays the
      // requested track.
      autoPlayTrack = savedInstanceState == null ? startIntent.getIntExtra(AUTO_PLAY_EXTRA, -1) : -1;
      fromNotification = startIntent.getBooleanExtra(FROM_NOTIFICATION_EXTRA, false);
    }

    initialLoad = (savedInstanceState == null) && !fromNotification;

    // only load playlist here if we're not already loading
    if (!Audioplayer_1589544777_33239f7a37_PlaylistManager.isLoading(this)) {
      playlistExpandable =
          Playlist.isExpandable(this, R.array.Audioplayer_1589544777_33239f7a37_track_types,
              R.array.Audioplayer_1589544777_33239f7a37_track_files);

      if (playlistExpandable) {
        // Expandable playlists keep a refresh item in the menu.
        needRefreshAction = true;
        long maxAgeMillis = 86400000L; // 24 hours in milliseconds
        if (showingTrackInfo || restoringTrackInfo) {
          maxAgeMillis = 0L; // do not delay
        }
        Intent loadIntent = new Intent(PLAYLIST_ACTION_LOAD,
             null, this, Audioplayer_1589544777_33239f7a37_PlaylistManager.class);
        loadIntent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
        loadIntent.putExtra(MAX_AGE_EXTRA, maxAgeMillis);
        startService(loadIntent);
      } else {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_KEY;
        Playlist.PlaylistBuilder resourceBuilder =
            builder.fromResources(this, R.array.Audioplayer_1589544777_33239f7a37_track_files,
                R.array.Audioplayer_1589544777_33239f7a37_track_titles,
                R.array.Audioplayer_1589544777_33239f7a37_track_descriptions,
                R.array.Audioplayer_1589544777_33239f7a37_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        // New playlists take the saved shuffle and repeat modes.
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = getRepeatMode();
        resourceBuilder.ownerClassName = getClass().getName();
        this.playlist = resourceBuilder.build();
        // load track names into recycler view item views
        refreshPlaylistView();
      }
    } else {
      // only on a fresh start
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist.isExpandable(this, R.array.Audioplayer_1589544777_33239f7a37_track_types,
                R.array.Audioplayer_1589544777_33239f7a37_track_files);
        needRefreshAction = playlistExpandable;
      }
      // reattach loading view
      if (Audioplayer_1589544777_33239f7a37_PlaylistManager.isExpanding(this)) {
        startRefreshSpinner();
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);

    // Current display rotation, kept in lastRotation.
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }

    // -1 tells applyThemeColors to derive the colors from the toolbar theme.
    applyThemeColors(-1);
  }

  /**
   * Managed dialogs are built once per id, until removeDialog discards them, and onPrepareDialog
   * fills them each time they are shown.
   */
  @Override protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_TRACK_INFO:
        // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child views.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog =
            new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override public final void onClick(DialogInterface dialog, int whichButton) {
                    // Closing the dialog either way clears showingTrackInfo, so it is not reopened
                    // after a restore.
                    showingTrackInfo = false;
                  }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override public final void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            }).create();
        break;
      case DIALOG_GETTING_TRACK_INFO:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dialog) {
            // Cancelling stops the fetch, forgets the item and removes the dialog so the next
            // request builds a fresh one; with no task running nothing is done.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
        });
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // When sharing is on, the share item is pinned to the action bar with the share icon;
    // otherwise it is removed.
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The refresh item survives only for expandable playlists; a spinner requested before the menu
    // existed is started now.
    if (needRefreshAction) {
      // save refresh action
      refreshMenuItem = menu.findItem(R.id.refresh);
      // force refresh state after save/rotation
      if (startProgressWhenReady) {
        startRefreshSpinner();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override public void onDelayedAdLoad() {
    // Loads the content ad again into the same layout used in onCreate.
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);
  }

  @Override public void onDestroy() {
    // Cancel the old info task, if any
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      // Shuffle entries change the mode without marking the item handled, so the base class still
      // sees them.
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      // Repeat entries act only with a playlist loaded; otherwise the mode stays as it is and the
      // item goes to the base class.
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before the expand request, so the reloaded list can return
        // to it.
        saveListPosition();
        expandPlaylist();
        // Analytics
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.stop:
        if (audioService != null) {
          startService(
              new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.share:
        // With a prepared service the text is "listening to" plus the now-playing text, skipping
        // empty text and the no_track placeholder, then the shareable uri; for example "Song" with
        // uri u gives the listening_to text for "Song" followed by " u".
        String artistAndTitle = "";
        if ((audioService != null) && (audioService.isPrepared())) {
          String serviceTitle = audioService.getNowPlayingText();
          if ((serviceTitle != null) && (serviceTitle.length() > 0) && !serviceTitle.equals(
              getString(R.string.no_track))) {
            artistAndTitle = getString(R.string.listening_to, serviceTitle);
          }
          AudioItem ai = audioService.getCurrentItem();
          if ((ai != null) && ai.hasShareableUri()) {
            if (artistAndTitle.length() > 0) {
              artistAndTitle += " ";
            }
            artistAndTitle += ai.uri;
          }
        } else {
          // Without a prepared service the local current track is described instead, and an empty
          // result falls back to the app name.
          if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem ai = playlist.getCurrentItem();
            artistAndTitle = describeItem(ai);
          }
        }
        if (artistAndTitle.length() == 0) {
          artistAndTitle =
              getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, artistAndTitle);
        startActivity(intent);
        handled = true;
        break;
      default:
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override public void onPause() {
    super.onPause();

    // Saves the list position and playback state each time the screen pauses.
    saveListPosition();

    retainingInstance = false;
  }

  @Override protected void onPrepareDialog(int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Fills each section of the info dialog; a section whose value is null or empty has its
    // heading, divider and text hidden.
    if (id == DIALOG_TRACK_INFO) { // description
      if (showingTrackInfo && (trackInfoView != null)) {
        TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (t != null) {
          t.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle
              : getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        t = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
          if (t != null) {
            t.setText(trackInfoArtist);
            t.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) artistHeading.setVisibility(View.GONE);
          if (artistLine != null) artistLine.setVisibility(View.GONE);
          if (t != null) t.setVisibility(View.GONE);
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        t = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
          if (t != null) {
            t.setText(trackInfoAlbum);
            t.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) albumHeading.setVisibility(View.GONE);
          if (albumLine != null) albumLine.setVisibility(View.GONE);
          if (t != null) t.setVisibility(View.GONE);
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        t = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
          if (t != null) {
            t.setText(trackInfoYear);
            t.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) yearHeading.setVisibility(View.GONE);
          if (yearLine != null) yearLine.setVisibility(View.GONE);
          if (t != null) t.setVisibility(View.GONE);
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
          if (t != null) {
            t.setText(trackInfoShoutcast);
            t.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
          if (t != null) t.setVisibility(View.GONE);
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        t = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
          if (t != null) {
            t.setText(trackInfoDescription);
            t.setVisibility(View.VISIBLE);

            // The scroll is posted so it runs after this preparation returns, once the new text is
            // in place.
            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
              sv.post(new Runnable() {
                @Override public void run() {
                  sv.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
          if (t != null) t.setVisibility(View.GONE);
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      final AudioItem item = pendingTrackInfoItem;
      if (item != null) {
        // Live streams fetch remote listener stats unless the uri is lastBadHtml; a known-bad uri
        // is shown at once with ListenerStats.empty(), which showTrackInfo treats as having no
        // stats.
        if (item.type.isLiveStream()) {
          if (isNewHtml(item.uri)) {
            pendingTrackInfoItem = item;
            RemoteInfoTask2.Listener loader = new RemoteInfoTask2.Listener() {
              @Override public void onLoaded(ListenerStats stats) {
                // A null result marks this uri as bad, so the next info request for it skips the
                // fetch.
                if (stats == null) {
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, stats, null);
              }
            };
            RemoteInfoTask2 task = new RemoteInfoTask2(loader);
            trackInfoTask = task;
            task.execute(item.uri);
            return;
          }
          showTrackInfo(item, ListenerStats.empty(), null);
          return;
        }
        pendingTrackInfoItem = item;
        TrackInfoCallback loader = new TrackInfoCallback() {
          @Override public void onTrackInfo(TrackInfo info) {
            showTrackInfo(item, null, info);
          }
        };
        // Asset tracks are opened from the assets with the playlist folder prefixed; for example
        // folder "music" and uri "a.mp3" open "music/a.mp3".
        if (item.isAsset()) {
          AssetInfoTask task = new AssetInfoTask(loader);
          trackInfoTask = task;
          try {
            String path = item.uri;
            String folder = (playlist != null) ? playlist.folder : null;
            if (folder != null && !"".equals(folder)) {
              path = folder + "/" + path;
            }
            task.execute(getAssets().openFd(path));
          } catch (IOException e) {
            e.printStackTrace();
            trackInfoTask = null;
            pendingTrackInfoItem = null;
            if (handler != null) {
              handler.post(new Runnable() {
                @Override public void run() {
                  removeDialog(DIALOG_GETTING_TRACK_INFO);
                  showToast(item.uri);
                }
              });
            }
          }
          return;
        }
        // Other tracks are handed to the same task type as a uri string.
        AssetInfoTask task = new AssetInfoTask(loader);
        trackInfoTask = task;
        task.execute(item.uri);
      } else {
        // With no pending item there is nothing to fetch, so the progress dialog is removed.
        if (handler != null) {
          handler.post(new Runnable() {
            @Override public void run() {
              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          });
        }
      }
    }
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // Checks the shuffle and repeat submenu entries that match the current modes; unknown repeat
    // modes check "off".
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null) {
        Playlist.ShuffleMode mode = getShuffleMode();
        MenuItem item = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL
            ? R.id.shuffle_mode_off
            : R.id.shuffle_mode_on);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null) {
        Playlist.RepeatMode mode = getRepeatMode();
        int id = R.id.repeat_mode_off;
        switch (mode) {
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
          default:
            break;
        }
        MenuItem item = subMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    int type = -1;
    // Request codes 1 to 3 map back to sound types; any other code goes to the base class.
    switch (requestCode) {
      case PERMISSIONS_REQUEST_SET_RINGTONE:
        type = RingtoneManager.TYPE_RINGTONE;
        break;
      case PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND:
        type = RingtoneManager.TYPE_NOTIFICATION;
        break;
      case PERMISSIONS_REQUEST_SET_ALARM_SOUND:
        type = RingtoneManager.TYPE_ALARM;
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }

    if (type != -1) {
      // The sound is set for pendingTrackIndex only if the first permission was granted; the
      // pending values are cleared afterwards in every case, unrelated codes included.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        startSetSound(pendingTrackIndex, type);
      }
    }

    pendingRingtoneType = -1;
    pendingTrackIndex = -1;
  }

  @Override protected void onRestart() {
    super.onRestart();

    // Restarting with an expandable playlist also reloads the ads.
    if (playlistExpandable) {
      AdManager.reload();
    }
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public Object onRetainCustomNonConfigurationInstance() {
    // Marks that this instance is being carried across a configuration change.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingTrackInfoItem != null) {
      outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
    }
    outState.putString(PREF_LAST_BAD7_HTML, lastBadHtml);
    outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is read from the live dialog only while it is showing; otherwise it is not
    // written and restores as 0.
    if (showingTrackInfo && (trackInfoView != null)) {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null) {
        trackInfoScrollY = view.getScrollY();

        outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    // Save Refresh action visible state
    outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
    outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(STATE_STATUS_TEXT, statusText);
  }

  @Override public void onStart() {
    super.onStart();

    // The player type is refreshed on every start.
    playerType = PodcastPreferences.getPlayerType(this);

    // bind to Service if still around
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      Intent intent =
          new Intent(AUDIO_ACTION_START, null, this, AudioService.class);
      intent.putExtra(PLAYER_TYPE_EXTRA, 0);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      // cacheServiceBound records whether the bind request was accepted, before the connection
      // callback sets it again.
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when its field is null; onStop unregisters and
    // nulls all three, so every start registers them anew.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
      filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
      filter.addAction(BROADCAST_POSITION_CHANGED);
      filter.addAction(BROADCAST_TRACK_CHANGED);
      filter.addAction(BROADCAST_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
      filter.addAction(BROADCAST_RINGTONE_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
      filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
      filter.addAction(BROADCAST_PLAYLIST_SAVED);
      filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
      filter.addAction(BROADCAST_PLAYLIST_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Brings the controls up to date with whatever the service was already doing.
    refreshPlaybackState();
  }

  @Override public void onStop() {
    super.onStop();

    // An expandable playlist is saved on every stop unless a save is already running.
    if (playlistExpandable) {
      // only save if we aren't saving already
      if (!Audioplayer_1589544777_33239f7a37_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }

    // cancel cache task if still running
    if (cacheUpdateTask != null) {
      cacheUpdateTask.cancel(true);
      cacheUpdateTask = null;
    }

    // Unbind from the audioService
    if (serviceBound || serviceBinding) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheServiceBound) {
      unbindService(audioCacheServiceConnection);
      cacheServiceBound = false;
    }
    stopTitleBlink();

    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Dropped so the next refresh looks the views up again.
    trackTitleView = null;
    progressSeekBar = null;

    stopRefreshSpinner();
  }

  @Override protected void onToolbarSwatchReady(int primaryDarkColor, int primaryTextColor) {
    // A real swatch color also becomes the background of the controls bar before the icons are
    // recolored.
    if (primaryDarkColor != -1) {
      toolbarColor = primaryDarkColor;
      LinearLayout container = (LinearLayout) findViewById(R.id.music_controls);
      if (container != null) container.setBackgroundColor(toolbarColor);
    }
    applyThemeColors(primaryTextColor);
  }

  @Override protected void onUserLeaveHint() {
  }

  private void updatePlayPauseButtons(boolean playback) {
    // pause button shown only if playback is happening AND current playlist is being played
    boolean isPlayingCurrent = (playback && isPlayingCurrentPlaylist());
    if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) {
      if (isPlayingCurrent) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) {
      if (isPlayingCurrent) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void updateRepeatIcon(Playlist.RepeatMode mode) {
    ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicatorRepeat != null) {
      // ONE_TRACK uses the repeat-one icon; OFF and ALL_TRACKS share the plain icon and differ
      // only by the inactive or active tint, which is the tint that ends up applied in each case.
      switch (mode) {
        case OFF:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicatorRepeat.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          indicatorRepeat.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          indicatorRepeat.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicatorRepeat.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  private void updateShuffleIcon(Playlist.ShuffleMode mode) {
    ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (indicatorShuffle != null) {
      switch (mode) {
        case SEQUENTIAL:
          indicatorShuffle.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicatorShuffle.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
          break;
        // SHUFFLE only switches the tint and leaves the current drawable as it is.
        case SHUFFLE:
          indicatorShuffle.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          indicatorShuffle.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicatorShuffle.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  private void applyThemeColors(int primaryTextColor) {
    // The active color is the given text color, or else the primary text color of the toolbar
    // theme; the inactive color starts equal to it and is then derived from it through the same
    // theme.
    if (primaryTextColor == -1) {
      int currentTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (currentTheme != 0) {
        activeIconColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, currentTheme));
      }
    } else {
      activeIconColor = primaryTextColor;
    }
    inactiveIconColor = activeIconColor;
    int currentTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (currentTheme != 0) {
      inactiveIconColor =
          ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, currentTheme), activeIconColor);
    }
    int color = activeIconColor;
    ImageView playButton = (ImageView) findViewById(R.id.play);
    if (playButton != null) {
      playButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseButton = (ImageView) findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(color);
    }
    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null) {
      timeCurrent.setTextColor(color);
    }
    ImageView prevButton = (ImageView) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextButton = (ImageView) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    // Shuffle and repeat indicators get the inactive tint here; updateShuffleIcon and
    // updateRepeatIcon retint them for the current modes.
    ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicatorShuffle != null) {
      indicatorShuffle.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicatorRepeat != null) {
      indicatorRepeat.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
    }
    TextView timeTotal = (TextView) findViewById(R.id.time_total);
    if (timeTotal != null) {
      timeTotal.setTextColor(color);
    }
  }

  private boolean isNewHtml(String html) {
    // True for any non-null uri other than the last bad one; null gives false.
    return (html != null) && !html.equals(lastBadHtml);
  }

  private boolean isCachedFileAvailable(String filename) {
    // True only with a bound cache service, a non-empty file name and an existing file at the
    // cache path it returns.
    return (audioCacheService != null)
        && (filename != null)
        && (filename.length() > 0)
        && new File(audioCacheService.getCachePathFor(filename)).exists();
  }

  private void requestWriteSettingsThenSet(int type, int i) {
    // Remembers what to set, then asks; OK opens the system write-settings screen for this
    // package, whose answer arrives in onActivityResult, while Cancel or dismissal forgets the
    // request.
    pendingRingtoneType = type;
    pendingTrackIndex = i;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                break;
              default:
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dialog) {
            // must have cancelled, cancel
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  private void showToast(String text) {
    // Null or empty text shows nothing.
    if ((text != null) && (text.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  private void setCurrentTime(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private void resetProgress() {
    if (progressSeekBar == null) {
      progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (progressSeekBar != null) {
      progressSeekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  private void playTrack(int trackIndex) {
    // Moves the local index first, so the list and any later save agree with the chosen track.
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem item = null;
    if (adapter != null) {
      item = (AudioItem) adapter.getItem(trackIndex);
    }
    // Needs both an adapter row for the index and a service; the play intent carries the index and
    // the service gets the playlist with auto-play off.
    if ((item != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.startIndex = 0; // doesn't play yet
      audioService.setAutoPlay(false);
      Intent intent =
          new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra(TRACK_INDEX_EXTRA, trackIndex);
      startService(intent);
      trackTitleView = null; // force lookup so the title shows correctly
      // Without a live binding the same intent is bound and the method returns; onServiceConnected
      // then performs the refresh.
      if (!serviceBound) {
        serviceBinding = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      refreshPlaybackState();
    }
  }

  private void setTotalTime(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  private void setTrackTitle(String text) {
    // The status is recorded even when no title view is found, so it can still be saved and
    // compared.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * type is one of the three request codes. Without WRITE_EXTERNAL_STORAGE it asks for it, after a
   * rationale dialog when one is due, using the code as request code so onRequestPermissionsResult
   * can map it back; with the permission it maps the code to a sound type, starts setting it and
   * clears the pending values.
   */
  private void setSoundWithPermission(int type, final int trackIndex) {
    pendingRingtoneType = type;
    pendingTrackIndex = trackIndex;

    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Audioplayer_1589544777_33239f7a37.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingRingtoneType);
                    break;
                  default:
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
          @Override public void onCancel(DialogInterface dialog) {
            // must have cancelled, cancel
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
      }
    } else {
      // we have permission, start saving...
      int soundType;
      switch (type) {
        case PERMISSIONS_REQUEST_SET_RINGTONE:
          soundType = RingtoneManager.TYPE_RINGTONE;
          startSetSound(trackIndex, soundType);
          break;
        case PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND:
          soundType = RingtoneManager.TYPE_NOTIFICATION;
          startSetSound(trackIndex, soundType);
          break;
        case PERMISSIONS_REQUEST_SET_ALARM_SOUND:
          soundType = RingtoneManager.TYPE_ALARM;
          startSetSound(trackIndex, soundType);
          break;
        default:
          break;
      }

      pendingRingtoneType = -1;
      pendingTrackIndex = -1;
    }
  }

  private void showTrackInfo(final AudioItem item, final ListenerStats stats, final TrackInfo info) {
    // Task state is cleared at once; the dialog swap and field updates are posted through the
    // handler.
    trackInfoTask = null;
    pendingTrackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override public void run() {
          removeDialog(DIALOG_GETTING_TRACK_INFO);

          String shoutcast;
          String lineSeparator = System.getProperty("line.separator");

          // Stats count only when non-null and not the ListenerStats.empty() reference; the song
          // title is added after a blank line, so item "Radio" with song "Track A" gives "Radio",
          // an empty line, then "Track A".
          if ((stats != null) && (stats != ListenerStats.empty())) {
            trackInfoTitle = stats.getSongTitle().length() > 0
                ? item.title + lineSeparator + lineSeparator + stats.getSongTitle()
                : item.title;
            shoutcast = getString(
                stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                + lineSeparator
                + getString(R.string.metadata_current_listeners, stats.currentListeners,
                stats.uniqueListeners)
                + lineSeparator
                + getString(R.string.metadata_peak_listeners, stats.peakListeners)
                + lineSeparator
                + getString(R.string.metadata_max_listeners, stats.maxListeners)
                + lineSeparator
                + getString(R.string.metadata_bitrate, stats.bitrate);
          } else {
            trackInfoTitle = item.title;
            shoutcast = "";
          }

          trackInfoShoutcast = shoutcast;
          // Artist, album and year come from the fetched tags. Without tags they are cleared, so
          // onPrepareDialog hides those sections for this item.
          trackInfoArtist = (info != null) ? info.artist : "";
          trackInfoAlbum = (info != null) ? info.album : "";
          trackInfoYear = (info != null) ? info.year : "";
          trackInfoDescription = item.description;
          // A new dialog always opens scrolled to the top.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);

          isNewHtml(item.uri);
        }
      });
    }
  }

  private void saveListPosition() {
    if (layoutManager != null) {
      // The first fully visible row is saved, or 0 when no row is fully visible, together with the
      // playlist's playback state name and current index; commit writes synchronously.
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor ed = prefs.edit();
        if (ed != null) {
          ed.putInt(STATE_SAVED_POSITION, listIndex); // first item in list
          if (playlist != null) {
            ed.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
            ed.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
          }
          ed.commit();
        }
      }
    }
  }

  private void restoreListPosition() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      // Scrolls to the saved first row, or to 0 when nothing was saved.
      int listIndex = prefs.getInt(STATE_SAVED_POSITION, 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  private boolean isPlayingCurrentPlaylist() {
    // True only when both exist and the service's playlist isSameAs the local one.
    if (audioService == null) return false;
    if (playlist == null) return false;
    Playlist svcPlaylist = audioService.getPlaylist();
    return playlist.isSameAs(svcPlaylist);
  }

  private void refreshPlaylistView() {
    if (recyclerView == null) return;
    // The adapter is created the first time and otherwise given the new playlist.
    if (recyclerView.getAdapter() == null) { // create
      recyclerView.setAdapter(
          new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589544777_33239f7a37));
    } else { // update
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    // Same auto-play rule as onServiceConnected; whichever of the two runs second, with both a
    // playlist and a service present, spends autoPlayTrack or initialLoad.
    if ((playlist != null) && (audioService != null)) {
      // only play track if still unplayed this session
      if (autoPlayTrack >= 0) {
        boolean isPlayingCurrent = (playlist.isSameAs(audioService.getPlaylist()));
        if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrent)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        if (!initialLoad) {
          // Nothing was requested, so no auto-play happens.
          return;
        }
        boolean isPlayingCurrent = (playlist.isSameAs(audioService.getPlaylist()));
        if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrent)) {
          playTrack(0);
        }
      }
      initialLoad = false;
    }
  }

  private Playlist.ShuffleMode getShuffleMode() {
    // The saved preference decides; loadSavedShuffleMode returns SEQUENTIAL when nothing is saved,
    // so the playlist, service and default fallbacks apply only when getPrefs gives null.
    Playlist.ShuffleMode mode = loadSavedShuffleMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  private Playlist.RepeatMode getRepeatMode() {
    // Same order as getShuffleMode: saved preference first, with OFF supplied when nothing is
    // saved.
    Playlist.RepeatMode mode = loadSavedRepeatMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.repeatMode;
      } else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = Playlist.RepeatMode.OFF;
      }
    }
    return mode;
  }

  private void startRefreshSpinner() {
    // Without a refresh item yet, the request is remembered in startProgressWhenReady for
    // onCreateOptionsMenu.
    boolean needProgress = true; // assume no refresh button yet
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      needProgress = false;
    }
    startProgressWhenReady = needProgress;
  }

  private void stopRefreshSpinner() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  private void stopTitleBlink() {
    // Blinking may have left the time hidden, so it is made visible again after stopping.
    if ((titleBlinker != null) && (currentTimeView != null)) {
      titleBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private SharedPreferences getPrefs() {
    return getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
  }

  private Playlist.ShuffleMode loadSavedShuffleMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      // A stored name that is not a ShuffleMode constant makes valueOf throw.
      mode = Playlist.ShuffleMode.valueOf(
          prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
    }
    return mode;
  }

  private Playlist.RepeatMode loadSavedRepeatMode() {
    Playlist.RepeatMode mode = null;
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      mode = Playlist.RepeatMode.valueOf(
          prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
    }
    return mode;
  }

  private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
    if (playlist != null) {
      playlist.shuffleMode = mode;
      // Switching to SHUFFLE shuffles the local playlist at once.
      if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
    }
    Playlist svcPlaylist = null;
    if (audioService != null) {
      svcPlaylist = audioService.getPlaylist();
    }
    if (svcPlaylist != null) {
      svcPlaylist.shuffleMode = mode;
      // The service's list is reshuffled only when there is no local playlist or hasSameOrder
      // reports that its order differs from the local one.
      if (mode == Playlist.ShuffleMode.SHUFFLE) { // reshuffle playlist if different
        if ((playlist == null) || !svcPlaylist.hasSameOrder(playlist)) {
          svcPlaylist.shuffle();
        }
      }
    }
    updateShuffleIcon(mode);
    // The mode is written to preferences, which getShuffleMode reads first.
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
    if (audioService != null) {
      // The service gets the mode through its setter, the local playlist through its field, and
      // the preference is written as well.
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    updateRepeatIcon(mode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  private boolean hasPhoneService() {
    TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // A missing telephony manager counts as having a phone; otherwise any phone type other than
    // NONE does.
    return ((telMgr == null) || (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
  }

  private void expandPlaylist() {
    Intent intent =
        new Intent(PLAYLIST_ACTION_EXPAND, null, getApplicationContext(),
        Audioplayer_1589544777_33239f7a37_PlaylistManager.class);
    // update and save manager playlist
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.id = PLAYLIST_KEY;
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.ownerClassName = getClass().getName();
    Audioplayer_1589544777_33239f7a37_PlaylistManager.setLoadedPlaylist(builder.build());
    intent.putExtra(FILES_RES_ID_EXTRA,
        R.array.Audioplayer_1589544777_33239f7a37_track_files);
    intent.putExtra(TITLES_RES_ID_EXTRA,
        R.array.Audioplayer_1589544777_33239f7a37_track_titles);
    intent.putExtra(DESCRIPTIONS_RES_ID_EXTRA,
        R.array.Audioplayer_1589544777_33239f7a37_track_descriptions);
    intent.putExtra(TRACK_TYPES_RES_ID_EXTRA,
        R.array.Audioplayer_1589544777_33239f7a37_track_types);
    intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
    intent.putExtra(SAVE_AFTER_EXPAND_EXTRA, true);
    startService(intent);

    // The spinner runs until an expanded broadcast or an ERROR_EXPANDING error stops it.
    startRefreshSpinner();
  }

  private void savePlaylist() {
    Intent intent =
        new Intent(PLAYLIST_ACTION_SAVE, null, this,
            Audioplayer_1589544777_33239f7a37_PlaylistManager.class);
    intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
    // The manager is given the current playlist before the save request that names the file.
    Audioplayer_1589544777_33239f7a37_PlaylistManager.setLoadedPlaylist(playlist);
    startService(intent);
  }

  // matches the service's playlist to the loaded one and hands it to the service
  private void syncServicePlaylist(Playlist loadedPlaylist) {
    if ((audioService != null) && (loadedPlaylist != null)) {
      Playlist svcPlaylist = audioService.getPlaylist();
      if (svcPlaylist != null) {
        // If the service list differs from the local one and is not even the same list as the
        // loaded one, the service is left untouched; otherwise its current item is located in the
        // loaded list.
        if (!svcPlaylist.isEqualTo(playlist)) {
          if (!svcPlaylist.isSameAs(loadedPlaylist)) {
            return;
          }
          int index = svcPlaylist.getCurrentIndex();
          // The service's index is kept only if its item still matches the playing item; otherwise
          // the item is searched for, then its uri. For example, index 3 no longer matching while
          // the item sits at 5 in the loaded list sets the current index to 5.
          if ((index == -1) || !AudioItem.areSame(svcPlaylist.getItem(index),
              audioService.getCurrentItem())) {
            AudioItem ai = audioService.getCurrentItem();
            if (ai != null) {
              index = loadedPlaylist.indexOf(ai);
              if (index == -1) {
                index = loadedPlaylist.indexOfUri(ai.uri);
              }
            } else {
              index = -1;
            }
          }
          if (loadedPlaylist.isValidIndex(index)) {
            loadedPlaylist.setCurrentIndex(index);
          }
        }
        // The loaded playlist takes the service's playback state before being handed over with
        // startIndex 0.
        loadedPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(loadedPlaylist);
      audioService.startIndex = 0;
    }
  }

  private boolean canWriteSettings() {
    boolean canWriteSettings = true;

    // the write settings permission only needs checking from Android M on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    }

    return canWriteSettings;
  }

  private void startSetSound(int trackIndex, int type) {
    // Refuses with a toast when storage is not mounted, there is no playlist, the index is
    // invalid, the track is a live stream, or a ringtone is asked for without a phone; otherwise
    // sends the item, playlist folder and type to SetRingtoneService.
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        }
        if (item != null) {
          if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG)
                .show();
          } else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent =
                new Intent(this, SetRingtoneService.class);
            intent.putExtra(RINGTONE_AUDIO_ITEM_EXTRA, item);
            intent.putExtra(RINGTONE_AUDIO_FOLDER_EXTRA, playlist.folder);
            intent.putExtra(RINGTONE_TYPE_EXTRA, type);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  @Override public String[] getParentClassNamesArray() {
    // Parent activity class names come from a string array resource.
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1589544777_33239f7a37_activity_title);
  }

  @Override protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override protected boolean isDetailActivity() {
    return false;
  }

  @Override protected boolean isParentReachable() {
    // Delegates to the shared static helper with the "material" argument.
    return themeHelper.isReachable(this, "material");
  }

  @Override protected boolean isToolbarEnabled() {
    return true;
  }

  private void showPermissionDialog(String message,
      DialogInterface.OnClickListener dialogOnClickListener,
      DialogInterface.OnCancelListener dialogOnCancelListener) {
    // One click listener serves both buttons and tells them apart by the which argument.
    new AlertDialog.Builder(this).setMessage(message)
        .setPositiveButton(android.R.string.ok, dialogOnClickListener)
        .setNegativeButton(android.R.string.cancel, dialogOnClickListener)
        .setOnCancelListener(dialogOnCancelListener)
        .create()
        .show();
  }

  @Override protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Reconciles the cache service's per-track flags and states with the files on disk and with what
   * the service is playing, in the background, then redraws the list if anything changed and the
   * task was not cancelled.
   */
  final class CacheUpdateTask extends AsyncTask {
    Audioplayer_1589544777_33239f7a37 activity;

    @Override protected final void onCancelled() {
    }

    @Override protected final void onPostExecute(Object result) {
      Boolean modified = (Boolean) result;
      // doInBackground always returns a Boolean, so the cast and unboxing are sound.
      if (!isCancelled() && modified && (activity.recyclerView != null)) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
      }
    }

    @Override protected final Object doInBackground(Object[] params) {
      // update cache flags
      boolean modified = false;
      Playlist playlist = activity.playlist;
      AudioService audioService = activity.audioService;
      if ((playlist != null) && (activity.audioCacheService != null)) {
        boolean storageAvailable = CacheSettings.isAvailable();
        boolean queueing = CacheSettings.canDownload();
        // With a service, stale PLAYING or STREAMING states are stopped and the current track's
        // state is set; without one, only cached flags and DOWNLOADED states are checked.
        if (audioService != null) {
          boolean playing = playlist.isSameAs(audioService.getPlaylist());
          // current is the service's item only when it plays this playlist; otherwise it is
          // AudioItem.empty().
          AudioItem current = playing ? audioService.getCurrentItem() : AudioItem.empty();
          int playlistSize = playlist.size();
          for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String path = item.uri;
              boolean isCurrent = item.matches(current);
              if (activity.audioCacheService.hasItem(path)) {
                CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);
                // A cached flag without an available file is cleared; a DOWNLOADED state without
                // the flag gains the flag if the file exists, or drops back to NONE if not.
                if (cacheItem.cached) {
                  if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.audioCacheService.setItemFlag(path, false);
                    modified = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setItemFlag(path, true);
                  } else {
                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                  }
                  modified = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                // Queued items are re-sent for download when downloads are allowed, skipping live
                // streams and items that are not downloadable.
                if (queueing && (state == CacheItem.CacheState.QUEUED)) {
                  if (item.isDownloadable() && !item.type.isLiveStream()) {
                    activity.audioCacheService.downloadAudio(item.uri);
                  }
                } else if (((state == CacheItem.CacheState.PLAYING)
                    || (state == CacheItem.CacheState.STREAMING)) && (!playing || !isCurrent)) {
                  activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
                  modified = true;
                }
              }
              // The current track's state follows the service: STREAMING or PLAYING while playing,
              // PAUSED while paused, and left alone otherwise.
              if (playing && isCurrent) {
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STREAMING);
                  } else {
                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PLAYING);
                  }
                  modified = true;
                } else if (audioService.isPaused()) {
                  activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PAUSED);
                  modified = true;
                }
              }
            }
          }
        } else { // deal with non-playing items
          int playlistSize = playlist.size();
          for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
              String path = item.uri;
              if (activity.audioCacheService.hasItem(path)) {
                CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);
                if (cacheItem.cached) {
                  // Consistent entries are skipped, so modified becomes true only for entries that
                  // were changed.
                  if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    continue;
                  }
                  activity.audioCacheService.setItemFlag(path, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setItemFlag(path, true);
                  } else {
                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                  }
                }
                modified = true;
              }
            }
          }
        }
      }
      return modified;
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
    }
  }

  // Used for receiver from Service.
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // ignore all broadcasts until we are active
      if (!isPlayingCurrentPlaylist()) return;
      if (BROADCAST_STATE_CHANGED.equals(action)) {
        // Update the buttons to reflect the received state change
        String newState = intent.getStringExtra(STATE_EXTRA);
        intent.getIntExtra(PLAYER_TYPE_EXTRA, 0);
        // The state extra must be a PlaybackState constant name; null or anything else makes
        // valueOf throw.
        switch (AudioService.PlaybackState.valueOf(newState)) {
          // Preparing takes the service title, shows pause and zeroes progress; Stopped resets
          // progress and blanks the title unless it already shows no_track; Playing runs a full
          // refresh; Paused starts the blinking.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopTitleBlink();
            if (progressSeekBar != null) {
              progressSeekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopTitleBlink();
            if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            refreshPlaybackState();
            updatePlayPauseButtons(true);
            stopTitleBlink();
            break;
          case Paused:
            updatePlayPauseButtons(false);
            // blink so we know we're paused
            if (titleBlinker != null) titleBlinker.start();
            break;
          default:
            break;
        }
        // Rows are redrawn after any state change.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
        if (progressSeekBar != null) {
          int pos = intent.getIntExtra(SEEK_POSITION_EXTRA, 0);
          progressSeekBar.setProgress(pos);
          setCurrentTime(TimeFormatter.format(pos));
        }
      } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
        String title = intent.getStringExtra(NOW_PLAYING_TEXT_EXTRA);
        // Update status
        if ((title == null) || (title.length() == 0)) {
          title = getString(R.string.no_track);
        } else {
          // empty if stopping
          if ((audioService != null)
              && (audioService.getState() == AudioService.PlaybackState.Stopped)
              && (statusText != null)
              && !statusText.equals(getString(R.string.no_track))) {
            title = "";
          }
        }
        setTrackTitle(title);
      } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
      } else if (BROADCAST_ERROR.equals(action)) {
        String message = intent.getStringExtra(ERROR_MESSAGE_EXTRA);
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }

  // Used for receiver from Service.
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
        // Computed before the playlist is replaced, so it compares the service against the
        // previous playlist; a service with no playlist counts as matching.
        boolean servicePlaylistMatches =
            ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().
                isSameAs(playlist)));
        // need to get shuffle and repeat modes in case
        // they changed before loading was complete
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Audioplayer_1589544777_33239f7a37_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // The loaded playlist is synced with the service before the view is rebuilt, so the list
          // shows the service's current track.
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          // get shuffle and repeat modes from playlist
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          // save any changes to playlist with state
          savePlaylist();
          if (servicePlaylistMatches) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0; // doesn't play yet
          }
          refreshPlaybackState();
          if (audioService != null && isPlayingCurrentPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            if (titleBlinker != null) titleBlinker.start();
          }
        }
      } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
        // try to expand playlist again and save
        expandPlaylist();
      } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
        // Same handling as a load, except there is no save here, as the expand request already
        // asked the manager to save, and no playback refresh; the spinner stops even when no
        // playlist came back.
        boolean servicePlaylistMatches =
            ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().
                isSameAs(playlist)));
        // need to get shuffle and repeat modes in case
        // they changed before loading was complete
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Audioplayer_1589544777_33239f7a37_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          // get shuffle and repeat modes from playlist
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          if (servicePlaylistMatches) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0; // doesn't play yet
          }
        }
        stopRefreshSpinner();
      } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
      } else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
        String loadStatus = intent.getStringExtra(STATUS_EXTRA);
        if (loadStatus != null) {
          // The status must be a PlaylistStatus name or valueOf throws; only ERROR_EXPANDING stops
          // the spinner.
          PlaylistStatus status = PlaylistStatus.valueOf(loadStatus);
          switch (status) {
            case ERROR_EXPANDING:
              stopRefreshSpinner();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Registered in onStart for the ringtone-set and ringtone-error broadcasts; neither branch
     * takes any action.
     */
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BROADCAST_RINGTONE_SET.equals(action)) {
      } else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
      }
    }
  }
}
