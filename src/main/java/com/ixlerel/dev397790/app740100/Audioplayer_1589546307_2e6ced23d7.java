/*
 * Shows an audio playlist in a RecyclerView under a play/pause/seek control bar, and drives a
 * bound AudioService by sending it start-service intents while redrawing itself from the service's
 * local broadcasts. The playlist is either built directly from resource arrays or loaded and
 * expanded by the PlaylistManager service, which returns it through a static shared-playlist slot
 * plus a broadcast. onStart binds the player and cache services and registers the receivers, and
 * onStop saves, unbinds and unregisters, so anything needing audioService waits for
 * onServiceConnected. A per-track context menu leads to track info dialogs, setting sounds through
 * a permission chain, sharing and cache actions, and shuffle and repeat choices persist in
 * preferences.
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
 * Acts as its own click listener for the control bar, and as the adapter's track-click listener
 * and context-menu creator, so all three kinds of input arrive at methods of this activity.
 */
public class Audioplayer_1589546307_2e6ced23d7
   extends AndromoActivity
   implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator
{

   /**
    * Ids of the two managed dialogs: the progress dialog shown while track metadata is fetched,
    * and the result dialog that replaces it once the lookup ends.
    */
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;
   /**
    * Request code for the system write-settings screen; onActivityResult matches it to resume a
    * sound request that was waiting on that screen.
    */
   private static final int REQUEST_WRITE_SETTINGS = 50;

   // Permission request codes; they also name the kind of sound to set.
   private static final int PERMISSION_SET_RINGTONE = 1;
   /**
    * Each value is passed to requestPermissions as the request code, so onRequestPermissionsResult
    * can map the answer straight back to the sound type that was asked for.
    */
   private static final int PERMISSION_SET_NOTIFICATION_SOUND = 2;
   private static final int PERMISSION_SET_ALARM_SOUND = 3;

   // Context menu groups.
   private static final int MENUGROUP_RINGTONE = 1;
   /**
    * Each context-menu item uses one of these as its group id and the track index as its item id,
    * which is how onContextItemSelected recovers both the action and the row.
    */
   private static final int MENUGROUP_NOTIFICATION = 2;
   private static final int MENUGROUP_ALARM = 3;
   private static final int MENUGROUP_SHARE = 4;
   private static final int MENUGROUP_TRACK_INFO = 6;
   private static final int MENUGROUP_PLAY_AND_CACHE = 11;
   private static final int MENUGROUP_CACHE = 12;
   private static final int MENUGROUP_CANCEL_CACHE = 13;
   private static final int MENUGROUP_PLAY = 14;
   private static final int MENUGROUP_PLAY_CACHED = 15;
   private static final int MENUGROUP_PAUSE = 16;
   private static final int MENUGROUP_STOP = 17;
   private static final int MENUGROUP_RESTART = 18;
   private static final int MENUGROUP_DELETE_CACHE = 19;

   private static boolean defaultFlag = true;
   /**
    * Static, so one helper serves every instance of this activity; it is created in the static
    * initializer below and used only by isParentReachable.
    */
   private static AndromoActivity.ParentReachability parentHelper;
   /**
    * Toolbar background colour last reported by onToolbarSwatchReady, which also paints the
    * control bar with it.
    */
   private int toolbarColor;
   /**
    * Text last put in the track title, set only through setTrackTitle and saved across recreation;
    * comparisons with the no_track string decide whether a later update may overwrite it.
    */
   private String statusText;
   /**
    * Taken from the binder in onServiceConnected. onServiceDisconnected only clears playerBound
    * and onDestroy is where this becomes null, so callers check it for null themselves.
    */
   private AudioService audioService;
   private AudioServiceReceiver audioServiceReceiver;
   /**
    * Bound and binding flags for the cache service; onStop unbinds when either is set, which also
    * covers a bind that has not connected yet.
    */
   private boolean cacheBound;
   private boolean cacheBinding;
   /**
    * Set when the cache connection is made; cache menu actions fall back to startService intents
    * while it is null.
    */
   private AudioCacheService audioCacheService;
   private SetRingtoneReceiver setRingtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   private LocalBroadcastManager localBroadcastManager;
   /**
    * Background reconciliation pass started on every cache-service connection and cancelled in
    * onStop.
    */
   private CacheSyncTask cacheSyncTask;
   /**
    * Root view of the track info dialog, inflated in onCreateDialog and read later by
    * onPrepareDialog, showInfoSection and onSaveInstanceState.
    */
   private View trackInfoView;

   static {
      parentHelper = new AndromoActivity.ParentReachability();
   }

   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   /**
    * -1 means not looked up yet; onCreate fills it from AppInfo.getNameResId, and sharing uses the
    * app name it names as fallback text.
    */
   int sharedTitleRes = -1;
   /**
    * Null until built from resources in onCreate or delivered by a PlaylistManager broadcast,
    * which is why nearly every use checks it first.
    */
   private Playlist playlist;
   /**
    * Sound type of a request waiting on a permission answer or on the settings screen, -1 when
    * none is pending.
    */
   private int pendingPermissionRequest = -1;
   /**
    * Holds the track index of the pending request, which every consumer passes to setRingtone as
    * its first argument; -1 when none is pending.
    */
   private int pendingRingtoneType = -1;
   private AudioCacheApi cacheHandle;
   /**
    * Control-bar views are looked up lazily and cached; onStop nulls seekBar and trackTitleView so
    * they are found again after a restart.
    */
   private SeekBar seekBar;
   private TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Refreshed from PodcastPreferences each time the activity starts.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * One Toast reused by showToast, so a new message replaces the text of the current one instead
    * of queueing another toast behind it.
    */
   private Toast toast = null;
   /**
    * Tint for enabled controls and texts; inactiveColor tints the shuffle and repeat indicators
    * when their mode is off. applyThemeColors recomputes both.
    */
   private int activeColor = 0xDFFFFFFF;
   private int inactiveColor = 0xDFFFFFFF;
   /**
    * playerBinding is set when bindService is called and playerBound once connected; onStop
    * unbinds when either is set.
    */
   private boolean playerBound = false;
   private boolean playerBinding = false;
   /**
    * Gates for the context-menu actions and the share action item; they are assigned only here, so
    * every gate stays open.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   /**
    * Phase of the pause blink, flipped each time the blink runnable runs.
    */
   private boolean blinkVisible = false;
   /**
    * Created while the activity is constructed on the main thread, so runnables posted to it from
    * task callbacks run on the UI thread.
    */
   private final Handler handler = new Handler();
   /**
    * Display rotation captured in onCreate; -1 when no display was returned.
    */
   private int displayRotation = -1;

   /**
    * True while the track info dialog is meant to be visible; saved so a recreated activity keeps
    * it, and cleared by the dialog's OK and cancel handlers.
    */
   boolean showingTrackInfo;
   /**
    * Scroll offset of the dialog's scroll view, saved in onSaveInstanceState and restored by a
    * post in onPrepareDialog.
    */
   int trackInfoScrollY;
   /**
    * Texts shown in the track info dialog; fillTrackInfo or the metadata callback fills them
    * before showDialog, and all of them are saved across recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Track whose info is being fetched; non-null while the progress dialog's lookup is pending,
    * and saved so a recreated activity keeps it.
    */
   AudioItem gettingTrackInfo;
   /**
    * The running lookup task, cancelled when the progress dialog is cancelled or the activity is
    * destroyed.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Uri of the live stream whose status lookup last came back empty; volatile because the stats
    * listener writes it from the task's callback.
    */
   volatile String lastBadHtml;

   /**
    * Track index requested by the launching intent, -1 for none; consumed by whichever of
    * onServiceConnected or refreshPlaylistView first sees both a playlist and the service.
    */
   private int pendingAutoPlayTrack = -1;
   /**
    * Set on a fresh launch not started from a notification; asks for track 0 to start once both
    * the playlist and the service are ready.
    */
   private boolean autoStartPending;
   /**
    * Set while a non-configuration instance is being retained and cleared again in onPause.
    */
   private boolean retainingConfig;
   /**
    * Refresh action item; null until the options menu is built, and kept null when the refresh
    * action is removed.
    */
   private MenuItem refreshMenuItem;
   /**
    * Set when a spin was requested before the menu existed, so onCreateOptionsMenu can start it;
    * saved across recreation.
    */
   private boolean startProgressWhenReady;
   /**
    * Whether the options menu keeps the refresh item; set for playlists that PlaylistManager
    * expands.
    */
   private boolean needRefreshAction;
   /**
    * Whether the playlist comes through PlaylistManager loading and expanding rather than straight
    * from resource arrays; also decides saving in onStop and ad reloads in onRestart.
    */
   private boolean playlistExpandable;

   /**
    * Connection to AudioService; the binder is cast to ServiceBinder, whose serviceRef yields the
    * service instance.
    */
   private ServiceConnection playerConnection = new ServiceConnection() {

      @Override
      public final void onServiceConnected(ComponentName className, IBinder service) {
         audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
         playerBound = true;
         // The control bar is redrawn at once; before binding it could only show the idle state.
         refreshPlayerUi();
         // A paused service that plays this playlist gets its blink back, since onStop stopped it.
         if (audioService != null && isServicePlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlink();
         }
         // Reconciles the two playlists: an empty service receives ours; a service holding the
         // same playlist has its instance adopted here and in the adapter; a service on a
         // different playlist is left alone.
         if (playlist != null && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
               // startIndex 0 and autoplay off are set together whenever the service's playlist is
               // assigned from this screen.
               audioService.setPlaylist(playlist);
               audioService.startIndex = 0;
               audioService.setAutoPlay(false);
            } else {
               if (playlist.isSameAs(servicePlaylist)) {
                  playlist = servicePlaylist;
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            }
            // A track requested by the launching intent wins over the plain auto-start. Both flags
            // are cleared so the start happens only once. As in refreshPlaylistView, neither
            // starts unless the service is stopped, or paused on a different playlist.
            boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
            // Operator precedence groups this as isStopped() || (isPaused() && !matchingPlaylist).
            boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !matchingPlaylist;
            if (pendingAutoPlayTrack >= 0) {
               if (canAutoPlay) {
                  playTrack(pendingAutoPlayTrack);
               }
               pendingAutoPlayTrack = -1;
               autoStartPending = false;
            } else {
               if (autoStartPending) {
                  // Start at the beginning of the playlist.
                  if (canAutoPlay) {
                     playTrack(0);
                  }
                  autoStartPending = false;
               }
            }
         }
         // Indicators are redrawn after the service arrives, when the mode getters can also fall
         // back to the service's modes.
         updateModeIndicators();
      }

      @Override
      public final void onServiceDisconnected(ComponentName className) {
         // Only the flag changes; audioService keeps its last value until onDestroy.
         playerBound = false;
      }

   };

   /**
    * Connection to AudioCacheService: on connect it selects the cache file, passes this activity's
    * own cache file name to mergeAndDeleteCache, then starts a CacheSyncTask over the playlist.
    */
   private ServiceConnection cacheConnection = new ServiceConnection() {

      @Override
      public final void onServiceConnected(ComponentName className, IBinder service) {
         audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
         cacheBound = true;
         audioCacheService.switchCache("audio_cache.dat");
         audioCacheService.mergeAndDeleteCache("Audioplayer_1589546307_2e6ced23d7_cache.dat");
         // A new task runs on every connection; its activity field must be set before execute,
         // because doInBackground reads the playlist, the services and the list only through it.
         cacheSyncTask = new CacheSyncTask();
         cacheSyncTask.activity = Audioplayer_1589546307_2e6ced23d7.this;
         cacheSyncTask.execute();
      }

      @Override
      public final void onServiceDisconnected(ComponentName className) {
         // cacheHandle is cleared here, while audioCacheService keeps its reference.
         cacheBound = false;
         cacheHandle = null;
      }

   };

   // Makes the current time blink while playback is paused.
   private BlinkController blinker = new BlinkController(new Runnable() {
      @Override
      public final void run() {
         // currentTimeView is found lazily by setCurrentTime, so the blink does nothing until that
         // view exists; each run flips it once and BlinkController sets the pace.
         if (currentTimeView != null) {
            currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
         }
      }
   });

   /**
    * Polls the service once a second while it plays; it stops rescheduling itself as soon as
    * isPlaying() is false, and refreshPlayerUi starts it again.
    */
   private Runnable progressTicker = new Runnable() {

      @Override
      public final void run() {
         if (audioService != null) {
            if (seekBar != null) {
               int pos = audioService.getCurrentPosition();
               // A position of -1 means none is known, so the label shows 0:00 instead of a
               // formatted time.
               if (pos != -1) {
                  seekBar.setProgress(pos);
                  String curPosTxt = TimeFormatter.format(pos);
                  setCurrentTime(curPosTxt);
               } else {
                  seekBar.setProgress(pos);
                  setCurrentTime("0:00");
               }
               if (audioService.isPlaying()) {
                  // Posted through the seek bar, so the next tick runs on the UI thread one second
                  // later.
                  seekBar.postDelayed(progressTicker, 1000);
               }
            }
         }
      }

   };

   @Override
   public final void onTrackClick(int index) {
      // Negative indexes from the adapter are ignored; any other index starts that track through
      // playTrack.
      if (index < 0) {
         return;
      }
      playTrack(index);
      getAnalyticsEvent();
      getActivityTitleForAnalytics();
   }

   /**
    * Builds share text from an item: the title, then whichever of artist, album and year are
    * non-empty in parentheses joined by commas, then the uri when shareable. Example: title Song,
    * artist A, no album, year 1999 gives Song (A, 1999), which is then wrapped in the listening_to
    * string.
    */
   private String buildListeningText(AudioItem item) {
      String trackInfo = "";
      if (item != null) {
         String title = item.title;
         if (title != null && title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean haveArtist = (artist != null) && (artist.length() > 0);
            boolean haveAlbum = (album != null) && (album.length() > 0);
            boolean haveYear = (year != null) && (year.length() > 0);
            if (haveArtist || haveAlbum || haveYear) {
               trackInfo = title + " (";
               if (haveArtist) {
                  trackInfo += artist;
                  if (haveAlbum) {
                     trackInfo += ", " + album;
                  }
                  if (haveYear) {
                     trackInfo += ", " + year;
                  }
               } else if (haveAlbum) {
                  trackInfo += album;
                  if (haveYear) {
                     trackInfo += ", " + year;
                  }
               } else if (haveYear) {
                  trackInfo += year;
               }
               trackInfo += ")";
            } else {
               trackInfo = title;
            }
            // A shareable uri is added after a space, e.g. Song (A) followed by the uri; items
            // that do not report hasShareableUri keep only the title part.
            if (item.hasShareableUri()) {
               if (trackInfo.length() > 0) {
                  trackInfo += " ";
               }
               trackInfo += item.uri;
            }
         } else {
            // An item without a title yields its uri alone, with no shareable check applied.
            String uri = item.uri;
            if (uri != null && uri.length() > 0) {
               trackInfo = item.uri;
            }
         }
      }
      // An empty text stays empty, so callers fall back to the app name.
      if (trackInfo.length() == 0) {
         return "";
      }
      return getString(R.string.listening_to, trackInfo);
   }

   // True unless this stream's status page already failed to load.
   private boolean isNewHtml(String html) {
      // A null uri is never new, so a live stream without one skips the stats lookup and opens the
      // dialog with empty stats.
      return (html != null && !html.equals(lastBadHtml));
   }

   /**
    * Ends a lookup: clears the pending task and track at once, then on the UI thread swaps the
    * progress dialog for the info dialog. All view work is posted, so task callbacks may call this
    * from any thread.
    */
   void showTrackInfo(final AudioItem track, final ListenerStats stats) {
      trackInfoTask = null;
      gettingTrackInfo = null;
      if (handler != null) {
         handler.post(new Runnable() {

            @Override
            public final void run() {
               // removeDialog destroys the managed progress dialog, so a later showDialog builds
               // and prepares it afresh and starts a new lookup.
               removeDialog(DIALOG_GETTING_TRACK_INFO);
               fillTrackInfo(track, stats);
               // Every new result opens scrolled to the top.
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(DIALOG_TRACK_INFO);
               isNewHtml(track.uri);
            }

         });
      }
   }

   /**
    * Fills the dialog fields for a live stream or a track without tag data: artist, album and year
    * are blanked, and non-empty stats add the current song to the title and a five-line listener
    * summary to the shoutcast section.
    */
   private void fillTrackInfo(AudioItem track, ListenerStats stats) {
      String shoutcast;
      // Compared by reference with ListenerStats.empty(), the value used for a failed or skipped
      // lookup.
      if (stats != null && stats != ListenerStats.empty()) {
         String nl = System.getProperty("line.separator");
         if (stats.getSongTitle().length() > 0) {
            // Two line separators leave a blank line, e.g. the stream title, an empty line, then
            // the current song title.
            trackInfoTitle = track.title + nl + nl + stats.getSongTitle();
         } else {
            trackInfoTitle = track.title;
         }
         // A status of 0 reads as offline; any other value reads as online.
         shoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
               + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + nl
               + getString(R.string.metadata_peak_listeners, stats.peakListeners) + nl
               + getString(R.string.metadata_max_listeners, stats.maxListeners) + nl
               + getString(R.string.metadata_bitrate, stats.bitrate);
      } else {
         trackInfoTitle = track.title;
         shoutcast = "";
      }
      trackInfoShoutcast = shoutcast;
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = track.description;
   }

   // Asks the user to allow changing system settings, needed to set sounds.
   private void onTrackPermissionDenied(int ringtoneType, int trackIndex) {
      // The sound type and track index are parked in the pending fields so onActivityResult can
      // resume the request when the settings screen returns.
      pendingPermissionRequest = ringtoneType;
      pendingRingtoneType = trackIndex;
      String message = getString(R.string.write_settings_permission_request);
      DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            // Reached for both buttons, since showPermissionDialog wires this listener to OK and
            // Cancel; only OK opens the settings screen, and any other button drops the pending
            // request.
            if (which == DialogInterface.BUTTON_POSITIVE) {
               Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
               // The package uri opens this app's own entry in the write-settings screen.
               intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
               startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
               return;
            }
            pendingPermissionRequest = -1;
            pendingRingtoneType = -1;
         }
      };
      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingRingtoneType = -1;
         }
      };
      showPermissionDialog(message, positiveOnClickListener, cancelListener);
   }

   /**
    * Needs WRITE_EXTERNAL_STORAGE before setting a sound: when granted it calls setRingtone at
    * once and clears the pending fields; otherwise it asks, with a rationale dialog first when the
    * system suggests one, and onRequestPermissionsResult finishes the job.
    */
   private void requestStoragePermission(int type, int trackIndex) {
      // Stored first so both the rationale dialog and onRequestPermissionsResult can read them
      // back.
      pendingPermissionRequest = type;
      pendingRingtoneType = trackIndex;
      int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                     ActivityCompat.requestPermissions(Audioplayer_1589546307_2e6ced23d7.this,
                           new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                     return;
                  }
                  pendingPermissionRequest = -1;
                  pendingRingtoneType = -1;
               }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialog) {
                  pendingPermissionRequest = -1;
                  pendingRingtoneType = -1;
               }
            };
            showPermissionDialog(message, positiveOnClickListener, cancelListener);
         } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
         }
         // Returning here leaves the pending fields set; the permission answer or the dialog's
         // cancel clears them.
         return;
      }
      // The switch maps request codes to RingtoneManager types; any other type sets nothing but
      // still clears the pending fields.
      switch (type) {
         case PERMISSION_SET_RINGTONE: {
            setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
         }
         case PERMISSION_SET_NOTIFICATION_SOUND: {
            setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
         }
         case PERMISSION_SET_ALARM_SOUND: {
            setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            break;
         }
      }
      pendingPermissionRequest = -1;
      pendingRingtoneType = -1;
   }

   /**
    * The same click listener serves OK and Cancel, and tells them apart by the button id it
    * receives; dismissing the dialog otherwise goes to cancelListener.
    */
   private void showPermissionDialog(String message, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnCancelListener cancelListener) {
      new AlertDialog.Builder(this)
         .setMessage(message)
         .setPositiveButton(android.R.string.ok, positiveOnClickListener)
         .setNegativeButton(android.R.string.cancel, positiveOnClickListener)
         .setOnCancelListener(cancelListener)
         .create()
         .show();
   }

   private void showToast(String text) {
      if (text == null || text.length() <= 0) {
         return;
      }
      // Created once with empty text and then given each new message.
      if (toast == null) {
         toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
         toast.setText(text);
         toast.show();
      }
   }

   /**
    * Before API 23 writing system settings needs no runtime grant, so it counts as allowed; from
    * 23 on the system answer is used.
    */
   private boolean canWriteSettings() {
      if (Build.VERSION.SDK_INT >= 23) {
         return Settings.System.canWrite(this);
      }
      return true;
   }

   /**
    * True unless a TelephonyManager reports PHONE_TYPE_NONE; a missing telephony service counts as
    * capable. It gates the ringtone menu item and the ringtone branch of setRingtone.
    */
   private boolean isCallCapable() {
      TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyService == null) {
         return true;
      }
      if (telephonyService.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
         return false;
      }
      return true;
   }

   private void setTotalTime(String timeText) {
      if (totalTimeView == null) {
         totalTimeView = (TextView)findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(timeText);
      }
   }

   /**
    * setRingtone refuses to go on unless the external storage state is MEDIA_MOUNTED.
    */
   private static boolean isExternalStorageMounted() {
      String state = Environment.getExternalStorageState();
      return Environment.MEDIA_MOUNTED.equals(state);
   }

   /**
    * Picks activeColor from the given theme colour, or when it is -1 from the primary text colour
    * of the toolbar theme; inactiveColor is derived from it by ThemeUtils.getInactiveColor.
    * Buttons and time and title texts get activeColor; shuffle and repeat start inactive until
    * their update methods run.
    */
   private void applyThemeColors(int themeColor) {
      // -1 means no theme colour: onCreate passes it, and onToolbarSwatchReady passes the real
      // colour later.
      if (themeColor == -1) {
         int rsid = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
         // A zero resource id means the theme attribute is unset, and activeColor keeps its
         // previous value.
         if (rsid != 0) {
            activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, rsid));
         }
      } else {
         activeColor = themeColor;
      }
      // inactiveColor falls back to activeColor when the toolbar theme cannot be resolved.
      inactiveColor = activeColor;
      int rsid = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (rsid != 0) {
         inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, rsid), activeColor);
      }
      ImageView image = (ImageView)findViewById(R.id.play);
      if (image != null) {
         image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
      image = (ImageView)findViewById(R.id.pause);
      if (image != null) {
         image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
      TextView text = (TextView)findViewById(R.id.track_title);
      if (text != null) {
         text.setTextColor(activeColor);
      }
      text = (TextView)findViewById(R.id.time_current);
      if (text != null) {
         text.setTextColor(activeColor);
      }
      image = (ImageView)findViewById(R.id.prev);
      if (image != null) {
         image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
      image = (ImageView)findViewById(R.id.next);
      if (image != null) {
         image.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
      image = (ImageView)findViewById(R.id.indicator_shuffle);
      if (image != null) {
         image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
      image = (ImageView)findViewById(R.id.indicator_repeat);
      if (image != null) {
         image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
      text = (TextView)findViewById(R.id.time_total);
      if (text != null) {
         text.setTextColor(activeColor);
      }
   }

   private void expandPlaylist() {
      // Launch the service to fetch the playlist files.
      Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589546307_2e6ced23d7_PlaylistManager.class);
      // The builder supplies only identity, source and modes; the manager fills in the tracks from
      // the four resource arrays, and the receiver's PLAYLIST_EXPANDED and ERROR branches pick up
      // the result.
      Playlist.PlaylistBuilder plb = new Playlist.PlaylistBuilder(this);
      // The same id string as the playlist onCreate builds from resources.
      plb.id = "Audioplayer_1589546307_2e6ced23d7/playlist_6";
      plb.source = Playlist.PlaylistSource.AUTOMATIC;
      plb.shuffleMode = getShuffleMode();
      plb.repeatMode = getRepeatMode();
      plb.ownerClassName = getClass().getName();
      Playlist playlist = plb.build();
      // The playlist goes through a static slot rather than the intent; the receiver reads it back
      // with getSharedPlaylist.
      Audioplayer_1589546307_2e6ced23d7_PlaylistManager.setSharedPlaylist(playlist);
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589546307_2e6ced23d7_track_files);
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589546307_2e6ced23d7_track_titles);
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589546307_2e6ced23d7_track_descriptions);
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589546307_2e6ced23d7_track_types);
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589546307_2e6ced23d7_playlist.json");
      // Names the same json file the LOAD request in onCreate reads.
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spin runs until the expanded broadcast or an ERROR_EXPANDING status stops it.
      startRefreshSpin();
   }

   /* Call on UI thread. */
   private void refreshPlaylistView() {
      if (recyclerView == null) {
         return;
      }
      // The adapter is created once; later playlists are swapped into the same adapter.
      if (recyclerView.getAdapter() == null) {
         PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589546307_2e6ced23d7);
         recyclerView.setAdapter(adapter);
      } else {
         PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
         if (adapter != null) {
            adapter.setPlaylist(playlist);
         }
      }
      // Scrolls to the row index saved by saveListPosition.
      restoreListPosition();

      // Auto-start needs both a playlist and the service; when either is missing the pending flags
      // stay set for onServiceConnected.
      if (playlist != null && audioService != null) {
         if (pendingAutoPlayTrack >= 0) {
            boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !matchingPlaylist) {
               playTrack(pendingAutoPlayTrack);
            }
            pendingAutoPlayTrack = -1;
         } else if (autoStartPending) {
            boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !matchingPlaylist) {
               playTrack(0);
            }
         } else {
            // Nothing is pending, so there is nothing to clear.
            return;
         }
         autoStartPending = false;
      }
   }

   /**
    * A separate file from getPreferences, holding the shuffle and repeat modes under PLAYLIST_MODE
    * and REPEAT_MODE.
    */
   private SharedPreferences getAppPreferences() {
      return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
   }

   /**
    * Stored preference first, then the playlist's mode, then the service's, then OFF.
    * loadRepeatMode already defaults to OFF for a missing key, so the later fallbacks apply only
    * when no preferences object is returned.
    */
   private Playlist.RepeatMode getRepeatMode() {
      Playlist.RepeatMode mode = loadRepeatMode();
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.repeatMode;
         } else {
            if (audioService != null) {
               mode = audioService.getRepeatMode();
            } else {
               mode = Playlist.RepeatMode.OFF;
            }
         }
      }
      return mode;
   }

   /**
    * Same order as getRepeatMode, with SEQUENTIAL as the last resort.
    */
   private Playlist.ShuffleMode getShuffleMode() {
      Playlist.ShuffleMode mode = loadShuffleMode();
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.shuffleMode;
         } else {
            if (audioService != null) {
               mode = audioService.getShuffleMode();
            } else {
               mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
         }
      }
      return mode;
   }

   private Playlist.RepeatMode loadRepeatMode() {
      Playlist.RepeatMode mode = null;
      SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
         // Enum valueOf throws IllegalArgumentException for a stored name that matches no
         // RepeatMode constant.
         String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
         mode = Playlist.RepeatMode.valueOf(modeName);
      }
      return mode;
   }

   private Playlist.ShuffleMode loadShuffleMode() {
      Playlist.ShuffleMode mode = null;
      SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
         // Same rule for shuffle: an unknown stored name makes valueOf throw.
         String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
         mode = Playlist.ShuffleMode.valueOf(modeName);
      }
      return mode;
   }

   private void restoreListPosition() {
      // Reads the activity's own preferences, where saveListPosition writes; 0 when nothing was
      // saved.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         int listIndex = prefs.getInt("listIndex", 0);
         if (layoutManager != null) {
            layoutManager.scrollToPosition(listIndex);
         }
      }
   }

   /**
    * Stores the first fully visible row, or 0 when none is fully visible, plus the playlist's
    * state name and current index, in the activity's own preferences; commit writes before it
    * returns.
    */
   private void saveListPosition() {
      if (layoutManager != null) {
         int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
         if (listIndex == RecyclerView.NO_POSITION) {
            listIndex = 0;
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
               editor.putInt("listIndex", listIndex);
               if (playlist != null) {
                  editor.putString("playerState", playlist.playbackState.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               editor.commit();
            }
         }
      }
   }

   private void stopRefreshSpin() {
      // Collapsing the action view ends the spin, and the pending flag is cleared so a later menu
      // build does not restart it.
      if (refreshMenuItem != null) {
         MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      startProgressWhenReady = false;
   }

   // Spins the refresh action, or remembers to do so once the menu exists.
   private void startRefreshSpin() {
      boolean made;
      if (refreshMenuItem != null) {
         MenuItemCompat.expandActionView(refreshMenuItem);
         made = false;
      } else {
         made = true;
      }
      // True only when the item was missing, so onCreateOptionsMenu spins it once built; when the
      // spin started now the flag is cleared.
      startProgressWhenReady = made;
   }

   private void setTrackTitle(String text) {
      // statusText is updated even when the view is missing, so it is still saved and compared
      // later.
      statusText = text;
      if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }

   private void setCurrentTime(String timeText) {
      if (currentTimeView == null) {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(timeText);
      }
   }

   private static String getAnalyticsEvent() {
      // Evaluates to audio_event.
      return "Audio".toLowerCase() + "_event";
   }

   /**
    * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
    * the item is not a live stream, and for ringtones that the device can take calls; then hands
    * item, folder and type to SetRingtoneService. Each failed check shows a long toast instead.
    */
   private void setRingtone(int trackIndex, int ringtoneType) {
      // Make sure external storage is available.
      if (!isExternalStorageMounted()) {
         String toastText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
         Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
         return;
      }
      if (playlist != null) {
         // An out-of-range index becomes null and is reported as could-not-get-selected-item.
         AudioItem selectedItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
         if (selectedItem != null) {
            if (selectedItem.type.isLiveStream()) {
               // Cannot set live streams as ringtones!
               String toastText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
               Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
            } else if (!isCallCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
               Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
               Intent intent = new Intent(this, SetRingtoneService.class);
               intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", selectedItem);
               intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
               intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
               startService(intent);
            }
         } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * The case values match RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any
    * other type throws.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      int resid;
      switch (ringtoneType) {
         case 1: {
            resid = R.string.ringtone;
            break;
         }
         case 2: {
            resid = R.string.notification_sound;
            break;
         }
         case 4: {
            resid = R.string.alarm_sound;
            break;
         }
         default: {
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
         }
      }
      return getString(resid);
   }

   /**
    * Moves the playlist cursor, takes the item from the adapter, and when both item and service
    * exist hands the playlist to the service and starts it with a play action carrying the index.
    * Without a bound service it binds too, and the UI refresh then happens in onServiceConnected.
    */
   private void playTrack(int trackIndex) {
      if (playlist != null) {
         playlist.setCurrentIndex(trackIndex);
      }

      // Assumes onCreate has already set recyclerView.
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      AudioItem currentItem = (adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null);

      if (currentItem != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.startIndex = 0;
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
         startService(intent);
         // Clearing the cached view makes refreshPlayerUi's overwrite check treat the title as
         // stale, so the new track's text is shown.
         trackTitleView = null;
         if (!playerBound) {
            playerBinding = true;
            // Binds with the same play intent; the refresh waits for onServiceConnected.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            return;
         }
         refreshPlayerUi();
      }
   }

   /**
    * Redraws the control bar: an idle look (disabled bar, 0:00 times, no_track title, play button)
    * unless the service plays this playlist; otherwise max and progress come from the prepared
    * service, the ticker restarts while playing, and the seek listener is installed.
    */
   private void refreshPlayerUi() {
      // Looked up on every call because onStop drops the cached bar.
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService == null || !isServicePlayingPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
               seekBar.setMax(audioService.getDuration());
               // The title is replaced only when nothing meaningful is shown: no cached view, no
               // text yet, or the no_track placeholder.
               if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int curPos = audioService.getCurrentPosition();
               String curPosTxt;
               if (curPos != -1) {
                  seekBar.setProgress(curPos);
                  curPosTxt = TimeFormatter.format(curPos);
               } else {
                  seekBar.setProgress(0);
                  curPosTxt = "0:00";
               }
               setCurrentTime(curPosTxt);
               int duration = audioService.getDuration();
               // A duration of -1 means unknown and shows 0:00.
               String durationTxt = duration != -1 ? TimeFormatter.format(duration) : "0:00";
               setTotalTime(durationTxt);
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressTicker, 1000);
               }
            } else {
               // Not prepared yet, so max is left as it was and only progress resets.
               seekBar.setProgress(0);
            }
            // A new listener is installed on each refresh; only user drags seek, and only while
            // the service plays this playlist, though the time label follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

               @Override
               public final void onProgressChanged(SeekBar bar, int pos, boolean fromUser) {
                  if (fromUser && audioService != null) {
                     if (isServicePlayingPlaylist()) {
                        audioService.seekTo(pos);
                     }
                     setCurrentTime(TimeFormatter.format(pos));
                  }
               }

               @Override
               public final void onStartTrackingTouch(SeekBar bar) {
               }

               @Override
               public final void onStopTrackingTouch(SeekBar bar) {
               }

            });
            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   /* Call on UI thread. */
   private void updatePlayPauseButtons(boolean playing) {
      // The pause button shows only while playing this activity's playlist; every other case shows
      // play, so exactly one of the two is visible.
      boolean readyToPlay = playing && isServicePlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (readyToPlay) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (readyToPlay) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   private void startBlink() {
      if (blinker != null) {
         blinker.start();
      }
   }

   private void stopBlink() {
      // Skipped while the time view was never found; otherwise the view is forced visible so the
      // blink cannot end with the time hidden.
      if (blinker != null && currentTimeView != null) {
         blinker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   private void resetSeekBar() {
      // Puts the bar and the current time back to zero without touching max or the total time.
      if (seekBar == null) {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   private void updateModeIndicators() {
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
   }

   // Hands a freshly loaded playlist to the service, keeping its current track.
   private void syncServicePlaylist(Playlist newPlaylist) {
      // Callers pass the field playlist itself, so playlist and newPlaylist are the same object
      // here.
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            // A service copy equal to ours needs no remapping; otherwise only the same playlist is
            // taken over, and a different one stays with the service untouched.
            if (!servicePlaylist.isEqualTo(playlist)) {
               if (!servicePlaylist.isSameAs(newPlaylist)) {
                  return;
               }
               // The service's index is kept when it still points at the item the service is
               // playing; otherwise that item is looked up in the new list, first as an item and
               // then by uri. Example: a track at index 2 before expansion may sit at index 5
               // afterwards, and 5 is chosen.
               int trackIndex = servicePlaylist.getCurrentIndex();
               if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                  AudioItem track = audioService.getCurrentItem();
                  if (track != null) {
                     // Track index shifts while getting expanded; compensate for that.
                     trackIndex = newPlaylist.indexOf(track);
                     if (trackIndex == -1) {
                        trackIndex = newPlaylist.indexOfUri(track.uri);
                     }
                  } else {
                     trackIndex = -1;
                  }
               }
               // An index that was not found stays -1, leaving the new playlist's current index
               // alone.
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            // Copies the service's playback state onto the new playlist.
            newPlaylist.playbackState = audioService.getState();
         }
         // Tell service to use the expanded one.
         audioService.setPlaylist(newPlaylist);
         audioService.startIndex = 0;
      }
   }

   // Handles state changes transmitted by AudioService.
   public class AudioServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         // Every broadcast is ignored unless the service is playing this activity's playlist, so
         // another session never redraws this screen.
         String action = intent.getAction();
         if (!isServicePlayingPlaylist()) {
            return;
         }
         if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
            intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            // A missing or unknown state name makes valueOf throw.
            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
            switch (state) {
               // Preparing already shows the pause button and stops any blink, with position and
               // time reset to zero.
               case Preparing: {
                  if (audioService != null) {
                     setTrackTitle(audioService.getNowPlayingText());
                  }
                  updatePlayPauseButtons(true);
                  stopBlink();
                  if (seekBar != null) {
                     seekBar.setProgress(0);
                  }
                  setCurrentTime("0:00");
                  break;
               }
               case Stopped: {
                  resetSeekBar();
                  updatePlayPauseButtons(false);
                  stopBlink();
                  // A real track title is blanked on stop, while the no_track placeholder is kept.
                  if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                     setTrackTitle("");
                  }
                  break;
               }
               case Playing: {
                  // Playing refreshes the whole bar, which also restarts the position ticker.
                  refreshPlayerUi();
                  updatePlayPauseButtons(true);
                  stopBlink();
                  break;
               }
               case Paused: {
                  updatePlayPauseButtons(false);
                  startBlink();
                  break;
               }
               default: {
                  break;
               }
            }
            // The list is redrawn after every state change.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
            if (seekBar != null) {
               // A position sent by the service is shown at once, between ticker updates.
               int pos = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
               seekBar.setProgress(pos);
               setCurrentTime(TimeFormatter.format(pos));
            }
         } else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
            if (nowPlaying == null || nowPlaying.length() == 0) {
               nowPlaying = getString(R.string.no_track);
            } else {
               // While the service is stopped, a new text does not replace a real title but blanks
               // it, matching the Stopped case.
               if (audioService != null
                     && audioService.getState() == AudioService.PlaybackState.Stopped
                     && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            }
            setTrackTitle(nowPlaying);
         } else if ("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)) {

         } else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
            String errorMsg = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
            // A null message leaves the title as it is.
            if (errorMsg != null) {
               setTrackTitle(errorMsg);
            }
         }
      }

   }

   /**
    * Receives PlaylistManager results: LOADED and EXPANDED install the shared playlist, NOT_LOADED
    * starts an expansion, and an ERROR with status ERROR_EXPANDING ends the refresh spin.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced: true when the service exists and has no
            // playlist or the same one as the old playlist, which also guarantees audioService is
            // non-null where this is used below.
            boolean currentPlaylist = !(audioService == null
                  || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
            // The modes in effect are read before the swap and written onto the new playlist.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            Playlist newPlaylist = Audioplayer_1589546307_2e6ced23d7_PlaylistManager.getSharedPlaylist();
            if (newPlaylist != null) {
               playlist = newPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncServicePlaylist(playlist);
               refreshPlaylistView();
               updateModeIndicators();
               savePlaylist();
               if (currentPlaylist) {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
               // Only the LOADED branch redraws the player bar and restores the paused blink; the
               // EXPANDED branch ends the refresh spin instead.
               refreshPlayerUi();
               if (audioService != null && isServicePlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                  startBlink();
               }
            }
         } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is built by expanding the resources.
            expandPlaylist();
         } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean currentPlaylist = !(audioService == null
                  || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
            Playlist.RepeatMode repeatMode = getRepeatMode();
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            Playlist newPlaylist = Audioplayer_1589546307_2e6ced23d7_PlaylistManager.getSharedPlaylist();
            if (newPlaylist != null) {
               playlist = newPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncServicePlaylist(playlist);
               refreshPlaylistView();
               updateModeIndicators();
               if (currentPlaylist) {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
            }
            // The spin stops even when no playlist came back.
            stopRefreshSpin();
         } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

         } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
            if (statusName != null) {
               // valueOf throws if the status name is not a PlaylistStatus constant.
               PlaylistStatus status = PlaylistStatus.valueOf(statusName);
               switch (status) {
                  case ERROR_EXPANDING: {
                     stopRefreshSpin();
                     break;
                  }
                  default: {
                     break;
                  }
               }
            }
         }
      }

   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
      }

   }

   /**
    * Registered in onStart for the two SetRingtoneService results; neither branch acts on them.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {

         } else if ("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action)) {

         }
      }

   }

   /* Call on UI thread. */
   private void savePlaylist() {
      // Saving also goes through the static shared-playlist slot; the intent carries only the file
      // name.
      Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.action.SAVE", null, this, Audioplayer_1589546307_2e6ced23d7_PlaylistManager.class);
      String filename = "Audioplayer_1589546307_2e6ced23d7_playlist.json";
      intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
      Audioplayer_1589546307_2e6ced23d7_PlaylistManager.setSharedPlaylist(playlist);
      startService(intent);
   }

   private boolean isCacheFilePresent(String cacheKey) {
      // True only with a bound cache service, a non-empty key and an existing file at the path the
      // service maps that key to; called from CacheSyncTask's background thread.
      return audioCacheService != null && cacheKey != null && cacheKey.length() > 0
            && new File(audioCacheService.getCachePathFor(cacheKey)).exists();
   }

   /**
    * Reconciles every playlist row with the cache service off the UI thread, and redraws the list
    * afterwards only if some row changed. Everything is read through activity, which the
    * connection sets before execute.
    */
   final class CacheSyncTask extends AsyncTask {

      Audioplayer_1589546307_2e6ced23d7 activity;

      @Override
      protected final Object doInBackground(Object[] arrParams) {
         // Set whenever a cache item flag or state changes, and returned as the task result.
         boolean hasItemsToRedraw = false;
         Playlist playlist = activity.playlist;
         AudioService audioService = activity.audioService;
         if (playlist != null && activity.audioCacheService != null) {
            // alwaysCache decides whether cached and downloaded files are kept as cached;
            // autoCache lets queued items start downloading.
            boolean alwaysCache = CacheSettings.isAvailable();
            boolean autoCache = CacheSettings.canDownload();
            if (audioService != null) {
               // Only rows of the playlist the service is playing can get a live playing state;
               // for any other playlist AudioItem.empty() is the match target.
               boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
               AudioItem servicePlayingTrack = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
               int size = playlist.size();
               // isCancelled is checked each row, so onStop's cancel ends the pass early.
               for (int i = 0; i < size && !isCancelled(); ++i) {
                  AudioItem track = playlist.getItem(i);
                  if (track != null) {
                     String trackUri = track.uri;
                     boolean matchedServiceIndex = track.matches(servicePlayingTrack);
                     if (activity.audioCacheService.hasItem(trackUri)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackUri);
                        if (cacheItem.cached) {
                           // A cached flag survives only when alwaysCache holds and the file
                           // exists; otherwise it is cleared.
                           if (!(alwaysCache && activity.isCacheFilePresent(cacheItem.fileName))) {
                              activity.audioCacheService.setItemFlag(trackUri, false);
                              hasItemsToRedraw = true;
                           }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           if (alwaysCache && activity.isCacheFilePresent(cacheItem.fileName)) {
                              activity.audioCacheService.setItemFlag(trackUri, true);
                           } else {
                              activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                           }
                           hasItemsToRedraw = true;
                        }
                        CacheItem.CacheState state = cacheItem.state;
                        // Queued tracks that are downloadable and not live start downloading when
                        // autoCache allows.
                        if (autoCache && state == CacheItem.CacheState.QUEUED) {
                           if (track.isDownloadable() && !track.type.isLiveStream()) {
                              activity.audioCacheService.downloadAudio(track.uri);
                           }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isPlayingPlaylist || !matchedServiceIndex)) {
                           activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STOPPED);
                           hasItemsToRedraw = true;
                        }
                     }
                     // The service's current track becomes STREAMING or PLAYING while playing and
                     // PAUSED when paused; in any other state continue skips both the update and
                     // the redraw flag.
                     if (isPlayingPlaylist && matchedServiceIndex) {
                        CacheItem.CacheState newState;
                        if (audioService.isPlaying()) {
                           if (audioService.isStreaming()) {
                              newState = CacheItem.CacheState.STREAMING;
                           } else {
                              newState = CacheItem.CacheState.PLAYING;
                           }
                        } else {
                           if (!audioService.isPaused()) {
                              continue;
                           }
                           newState = CacheItem.CacheState.PAUSED;
                        }
                        activity.audioCacheService.setItemStatus(trackUri, newState);
                        hasItemsToRedraw = true;
                     }
                  }
               }
            } else {
               /* No audio service means the audio is not playing. */
               int size = playlist.size();
               // Same flag checks as above with no playing-state updates; rows needing no change
               // continue without setting the redraw flag.
               for (int i = 0; i < size && !isCancelled(); ++i) {
                  AudioItem track = playlist.getItem(i);
                  if (track != null) {
                     String trackUri = track.uri;
                     if (activity.audioCacheService.hasItem(trackUri)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackUri);
                        if (cacheItem.cached) {
                           if (alwaysCache && activity.isCacheFilePresent(cacheItem.fileName)) {
                              continue;
                           }
                           activity.audioCacheService.setItemFlag(trackUri, false);
                        } else {
                           if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                              continue;
                           }
                           if (alwaysCache && activity.isCacheFilePresent(cacheItem.fileName)) {
                              activity.audioCacheService.setItemFlag(trackUri, true);
                           } else {
                              activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                           }
                        }
                        hasItemsToRedraw = true;
                     }
                  }
               }
            }
         } else if (activity.playlist != null) {
            AudioCacheService cacheService = activity.audioCacheService;
         }
         // Autoboxed to a Boolean, which onPostExecute unboxes.
         return hasItemsToRedraw;
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         Boolean hasItemsToRedraw = (Boolean)result;
         // A cancelled task or a missing list skips the redraw.
         if (!isCancelled() && hasItemsToRedraw && activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   /**
    * Sets up the control bar and list, restores dialog and title state, decides auto-play, then
    * either asks PlaylistManager to load a stored playlist or builds one from resources; theme
    * colours come last with the -1 default.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      localBroadcastManager = LocalBroadcastManager.getInstance(this);
      setToolbarTitle(R.string.Audioplayer_1589546307_2e6ced23d7_activity_title);
      // The control bar is inflated into its stub; an inflate returning null hides the stub.
      ViewStub music_controls_stub = (ViewStub)findViewById(R.id.music_controls);
      if (music_controls_stub != null) {
         music_controls_stub.setLayoutResource(R.layout.music_controls);
         // NO_ID leaves the inflated root with the id from its own layout.
         music_controls_stub.setInflatedId(View.NO_ID);
         View inflated = music_controls_stub.inflate();
         if (inflated == null) {
            music_controls_stub.setVisibility(View.GONE);
         }
      }

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }

      ImageButton button = (ImageButton)findViewById(R.id.prev);
      if (button != null) {
         button.setOnClickListener(this);
      }
      button = (ImageButton)findViewById(R.id.next);
      if (button != null) {
         button.setOnClickListener(this);
      }
      button = (ImageButton)findViewById(R.id.indicator_shuffle);
      if (button != null) {
         button.setOnClickListener(this);
      }
      button = (ImageButton)findViewById(R.id.indicator_repeat);
      if (button != null) {
         button.setOnClickListener(this);
      }

      recyclerView = (RecyclerView)findViewById(R.id.recycler);
      // Row changes never resize the RecyclerView itself.
      recyclerView.setHasFixedSize(true);

      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      if (sharedTitleRes == -1) {
         sharedTitleRes = AppInfo.getNameResId(this);
      }

      // The local flag also turns true while a lookup was pending, and the field keeps the saved
      // value; either forces a zero age limit below.
      boolean showingTrackInfo;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.showingTrackInfo = showingTrackInfo;
         // Read under the same key onSaveInstanceState writes.
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
         if (gettingTrackInfo != null) {
            showingTrackInfo = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         showingTrackInfo = false;
      }

      boolean fromNotification = false;

      Intent intent = getIntent();
      if (intent != null) {
         // Only a fresh launch reads AutoPlayTrack, so recreating the activity does not start the
         // track again.
         pendingAutoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
         fromNotification = intent.getBooleanExtra("fromNotification", false);
      }

      // Fresh launches start playback automatically unless they came from a notification.
      autoStartPending = savedInstanceState == null && !fromNotification;

      // When the manager is already expanding, no new request is made; only the flags are set, and
      // the spin resumes while it is loading.
      if (!Audioplayer_1589546307_2e6ced23d7_PlaylistManager.isExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this,
                  R.array.Audioplayer_1589546307_2e6ced23d7_track_types,
                  R.array.Audioplayer_1589546307_2e6ced23d7_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            long ttl;
            // 86,400,000 ms is 24 × 60 × 60 × 1000; with the track info dialog open or pending the
            // age limit is 0 instead.
            if (!this.showingTrackInfo && !showingTrackInfo) {
               ttl = 86400000L; // 1 day
            } else {
               ttl = 0L;
            }
            // If there's a playlist in storage, load it into the adapter.
            Intent loadIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.action.LOAD", null, this, Audioplayer_1589546307_2e6ced23d7_PlaylistManager.class);
            String filename = "Audioplayer_1589546307_2e6ced23d7_playlist.json";
            loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", filename);
            loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);
            startService(loadIntent);
         } else {
            // Non-expandable playlists are built at once from the four resource arrays, with no
            // manager round trip.
            Playlist.PlaylistBuilder plb = new Playlist.PlaylistBuilder(this);
            plb.id = "Audioplayer_1589546307_2e6ced23d7/playlist_6";
            Playlist.PlaylistBuilder resourceBuilder = plb.fromResources(this,
                     R.array.Audioplayer_1589546307_2e6ced23d7_track_files,
                     R.array.Audioplayer_1589546307_2e6ced23d7_track_titles,
                     R.array.Audioplayer_1589546307_2e6ced23d7_track_descriptions,
                     R.array.Audioplayer_1589546307_2e6ced23d7_track_types);
            resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
            resourceBuilder.shuffleMode = getShuffleMode();
            resourceBuilder.repeatMode = getRepeatMode();
            resourceBuilder.ownerClassName = getClass().getName();
            playlist = resourceBuilder.build();
            refreshPlaylistView();
         }
      } else {
         // A recreated activity keeps the saved flags instead of recomputing them.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                  R.array.Audioplayer_1589546307_2e6ced23d7_track_types,
                  R.array.Audioplayer_1589546307_2e6ced23d7_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Audioplayer_1589546307_2e6ced23d7_PlaylistManager.isLoading(this)) {
            startRefreshSpin();
         }
      }

      // Hardware volume keys adjust the music stream while this screen is shown.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LinearLayout adContentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
      AdManager.loadContentAd(this, adContentLayout);
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }
      applyThemeColors(-1);
   }

   /**
    * Builds the two managed dialogs; their contents are filled in onPrepareDialog, which runs on
    * every showDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
         case DIALOG_TRACK_INFO: {
            // Kept in a field because the dialog's child views are looked up later through it.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface di, int which) {
                  showingTrackInfo = false;
               }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface di) {
                  showingTrackInfo = false;
               }
            }).create();
            break;
         }
         case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling aborts the lookup only when a task is running, clearing the pending track
            // so it is neither saved nor restarted.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface di) {
                  if (trackInfoTask != null) {
                     trackInfoTask.cancel(true);
                     trackInfoTask = null;
                     gettingTrackInfo = null;
                     removeDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
            });
            break;
         }
         default: {
            dialog = super.onCreateDialog(id);
            break;
         }
      }
      return dialog;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == DIALOG_TRACK_INFO) {
         // Skipped when the dialog is no longer meant to be visible or its view was never
         // inflated.
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               // An empty title shows the track_has_no_title placeholder.
               titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }
            showInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
            showInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
            showInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
            showInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            // The description section follows the same show-or-hide rule as showInfoSection, plus
            // the scroll restore.
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Restore the scroll position once the text is laid out.
                     scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            } else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == DIALOG_GETTING_TRACK_INFO) {
         final AudioItem track = gettingTrackInfo;
         if (track != null) {
            if (track.type.isLiveStream()) {
               // A stream whose status lookup failed before goes straight to the dialog with empty
               // stats instead of retrying.
               if (isNewHtml(track.uri)) {
                  gettingTrackInfo = track;
                  RemoteInfoTask2.Listener statsListener = new RemoteInfoTask2.Listener() {
                     @Override
                     public void onLoaded(ListenerStats stats) {
                        if (stats == null || stats == ListenerStats.empty()) {
                           // Remember the stream whose status page could not be read.
                           lastBadHtml = track.uri;
                        }
                        showTrackInfo(track, stats);
                     }
                  };
                  RemoteInfoTask2 task = new RemoteInfoTask2(statsListener);
                  trackInfoTask = task;
                  task.execute(new String[] {track.uri});
                  return;
               }
               showTrackInfo(track, ListenerStats.empty());
               return;
            }
            gettingTrackInfo = track;
            TrackInfoCallback metadataListener = new TrackInfoCallback() {
               @Override
               public void onTrackInfo(final TrackInfo info) {
                  // A null info yields null for every tag, and the title then falls back to the
                  // playlist item's.
                  final String title = info != null ? info.title : null, artist = info != null ? info.artist : null,
                        album = info != null ? info.album : null, year = info != null ? info.year : null;
                  // The callback clears the lookup state itself and replaces the progress dialog;
                  // sections left empty are hidden when the info dialog is prepared.
                  trackInfoTask = null;
                  gettingTrackInfo = null;
                  removeDialog(DIALOG_GETTING_TRACK_INFO);
                  trackInfoTitle = title != null && title.length() > 0 ? title : track.title;
                  trackInfoArtist = artist;
                  trackInfoAlbum = album;
                  trackInfoYear = year;
                  trackInfoShoutcast = "";
                  trackInfoDescription = track.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(DIALOG_TRACK_INFO);
               }
            };
            // Bundled assets are read through an AssetFileDescriptor at folder/uri, e.g. folder
            // audio and uri a.mp3 give audio/a.mp3, or the bare uri when the folder is null or
            // empty.
            if (track.isAsset()) {
               AssetInfoTask task = new AssetInfoTask(metadataListener);
               trackInfoTask = task;
               try {
                  String fileName = track.uri;
                  String folder = playlist != null ? playlist.folder : null;
                  String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                  task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                  return;
               } catch (IOException e) {
                  e.printStackTrace();
                  trackInfoTask = null;
                  gettingTrackInfo = null;
                  if (handler != null) {
                     handler.post(new Runnable() {
                        @Override
                        public final void run() {
                           showTrackInfo(track, ListenerStats.empty());
                        }
                     });
                  }
                  return;
               }
            }
            // Tracks that are not assets pass their uri string to the same task type.
            AssetInfoTask task = new AssetInfoTask(metadataListener);
            trackInfoTask = task;
            task.execute(new String[] {track.uri});
            return;
         }
         // With no pending track the progress dialog is just removed, posted so this happens after
         // the prepare call returns.
         if (handler != null) {
            handler.post(new Runnable() {
               @Override
               public final void run() {
                  removeDialog(DIALOG_GETTING_TRACK_INFO);
               }
            });
         }
      }
   }

   // Shows one heading/line/text group of the track info dialog, or hides it when empty.
   private void showInfoSection(int headingId, int lineId, int textId, String value) {
      // Assumes trackInfoView is set, which onPrepareDialog checks before calling.
      View heading = trackInfoView.findViewById(headingId);
      View line = trackInfoView.findViewById(lineId);
      TextView text = (TextView)trackInfoView.findViewById(textId);
      if (value != null && value.length() > 0) {
         if (heading != null) {
            heading.setVisibility(View.VISIBLE);
         }
         if (line != null) {
            line.setVisibility(View.VISIBLE);
         }
         if (text != null) {
            text.setText(value);
            text.setVisibility(View.VISIBLE);
         }
      } else {
         if (heading != null) {
            heading.setVisibility(View.GONE);
         }
         if (line != null) {
            line.setVisibility(View.GONE);
         }
         if (text != null) {
            text.setVisibility(View.GONE);
         }
      }
   }

   // Responds to 'click' events from context menu.
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // The item id carries the track index and the group id the action; -1 and unknown groups go
      // to the superclass, and every handled group returns true even when it did nothing.
      int trackIndex = item.getItemId();
      if (trackIndex == -1) {
         return super.onContextItemSelected(item);
      }

      int type = item.getGroupId();

      if (type == MENUGROUP_TRACK_INFO) {
         if (playlist != null) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
               // The lookup itself starts in onPrepareDialog of the progress dialog.
               gettingTrackInfo = track;
               showDialog(DIALOG_GETTING_TRACK_INFO);
            }
         }
      } else if (type == MENUGROUP_RINGTONE) {
         if (ringtoneEnabled) {
            // Setting a sound needs two grants: system-settings write access first, then storage
            // through requestStoragePermission.
            if (canWriteSettings()) {
               requestStoragePermission(PERMISSION_SET_RINGTONE, trackIndex);
            } else {
               onTrackPermissionDenied(PERMISSION_SET_RINGTONE, trackIndex);
            }
         }
      } else if (type == MENUGROUP_NOTIFICATION) {
         if (notificationEnabled) {
            if (canWriteSettings()) {
               requestStoragePermission(PERMISSION_SET_NOTIFICATION_SOUND, trackIndex);
            } else {
               onTrackPermissionDenied(PERMISSION_SET_NOTIFICATION_SOUND, trackIndex);
            }
         }
      } else if (type == MENUGROUP_ALARM) {
         if (alarmEnabled) {
            if (canWriteSettings()) {
               requestStoragePermission(PERMISSION_SET_ALARM_SOUND, trackIndex);
            } else {
               onTrackPermissionDenied(PERMISSION_SET_ALARM_SOUND, trackIndex);
            }
         }
      } else if (type == MENUGROUP_SHARE) {
         if (shareEnabled) {
            Intent sendIntent = null;
            if (playlist != null) {
               AudioItem selectedItem = playlist.getItem(trackIndex);
               if (selectedItem != null) {
                  String shareText = buildListeningText(selectedItem);
                  // Falls back to listening to the app name when the item yields no text.
                  if (shareText.length() == 0) {
                     shareText = getString(R.string.listening_to, AppInfo.getName(this, sharedTitleRes));
                  }
                  sendIntent = new Intent(Intent.ACTION_SEND);
                  sendIntent.setType("text/plain");
                  sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
               } else {
                  Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (sendIntent != null) {
               startActivity(sendIntent);
            }
         }
      } else if (type == MENUGROUP_PLAY_AND_CACHE) {
         if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
               // Play and load PendingIntents get separate request codes from IdGenerator, since
               // PendingIntents that differ only in extras are otherwise matched as the same one.
               int requestCode = IdGenerator.next();
               Playlist currentPlaylist = playlist;
               String title = selectedItem.title;
               Intent playIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
               playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
               playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
               if (currentPlaylist != null) {
                  playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", currentPlaylist.id);
               }
               playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589546307_2e6ced23d7_PlaylistManager.getActionPrefix());
               if (title != null && !title.isEmpty()) {
                  playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);
               }
               Intent loadIntent = Audioplayer_1589546307_2e6ced23d7_PlaylistManager.createLoadIntent(this, "Audioplayer_1589546307_2e6ced23d7_playlist.json");
               // The play intent carries a PendingIntent that reloads this activity's playlist
               // file, so the service can obtain the playlist.
               playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
               PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
               if (playPendingIntent != null) {
                  // With the cache service bound, download gets the play intent directly;
                  // otherwise the same request goes out as a DOWNLOAD start intent with AUTOPLAY
                  // set.
                  if (audioCacheService != null) {
                     audioCacheService.download(selectedItem.uri, false, true, playPendingIntent);
                  } else {
                     Intent cacheIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", selectedItem.uri);
                     cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
                     cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", playPendingIntent);
                     startService(cacheIntent);
                  }
                  getAnalyticsEvent();
                  getActivityTitleForAnalytics();
               } else {
                  Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
               }
            }
         }
      } else if (type == MENUGROUP_CACHE) {
         if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
               // An unbound cache service receives the request as a DOWNLOAD intent with AUTOPLAY
               // false.
               if (audioCacheService == null) {
                  Intent cacheIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", selectedItem.uri);
                  cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                  startService(cacheIntent);
               } else {
                  audioCacheService.downloadAudio(selectedItem.uri);
               }
            }
         }
      } else if (type == MENUGROUP_CANCEL_CACHE) {
         // Cancelling needs the bound cache service; without it nothing happens.
         if (playlist != null && audioCacheService != null) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
               audioCacheService.cancelDownload(selectedItem.uri);
            }
         }
      } else if (type == MENUGROUP_PLAY || type == MENUGROUP_PLAY_CACHED) {
         playTrack(trackIndex);
         getAnalyticsEvent();
         getActivityTitleForAnalytics();
      } else if (type == MENUGROUP_PAUSE) {
         // Pause and stop act only on the row the service is currently playing from this playlist.
         if (audioService != null && playlist != null
               && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(pauseIntent);
         }
      } else if (type == MENUGROUP_STOP) {
         if (audioService != null && playlist != null
               && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
         }
      } else if (type == MENUGROUP_RESTART) {
         if (audioService != null && playlist != null) {
            boolean changed = false;
            // The current track is rewound in the service and its saved progress reset; any other
            // track only has its saved progress reset, which needs the bound cache service.
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
               audioService.startIndex = 0;
               audioService.setAutoPlay(false);
               audioService.seekTo(0);
               if (audioCacheService != null) {
                  audioCacheService.setItemProgress(playlist.getUri(trackIndex), 0);
               }
               changed = true;
            } else if (audioCacheService != null) {
               audioCacheService.setItemProgress(playlist.getUri(trackIndex), 0);
               changed = true;
            }
            if (changed) {
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
         }
      } else if (type == MENUGROUP_DELETE_CACHE) {
         if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
               // As with caching, an unbound cache service receives a DELETE intent instead of a
               // direct call.
               if (audioCacheService == null) {
                  Intent deleteIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", selectedItem.uri);
                  startService(deleteIntent);
               } else {
                  audioCacheService.deleteCache(selectedItem.uri);
               }
            }
         }
      } else {
         return super.onContextItemSelected(item);
      }

      return true;
   }

   // Responds to clicks from the player button bar.
   @Override
   public void onClick(View view) {
      // Play, pause and stop go to the service as start intents; prev and next do too while the
      // service plays this playlist, and otherwise only move the local cursor. Shuffle toggles,
      // and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
      if (view == null) {
         return;
      }
      int viewId = view.getId();
      if (viewId == R.id.play) {
         if (audioService != null) {
            // The playlist is handed over first, so play starts from this screen's list at its
            // current index, or 0 without a playlist.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            startService(intent);
            getAnalyticsEvent();
            getActivityTitleForAnalytics();
         }
      } else if (viewId == R.id.pause) {
         if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
         }
      } else if (viewId == R.id.stop) {
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }
      } else if (viewId == R.id.prev) {
         // Without the service on this playlist only the playlist's current index moves and the
         // rows are redrawn.
         if (isServicePlayingPlaylist()) {
            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
            startService(intent);
            return;
         }
         if (playlist != null) {
            playlist.previous();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else if (viewId == R.id.next) {
         if (isServicePlayingPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            startService(intent);
            return;
         }
         if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else if (viewId == R.id.indicator_shuffle) {
         Playlist.ShuffleMode shuffleMode = getShuffleMode();
         if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
         } else {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
         }
      } else if (viewId == R.id.indicator_repeat) {
         Playlist.RepeatMode repeatMode = getRepeatMode();
         switch (repeatMode) {
            case OFF: {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
               break;
            }
            case ONE_TRACK: {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
               break;
            }
            case ALL_TRACKS: {
               setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            }
            default: {
               break;
            }
         }
      }
   }

   /**
    * SHUFFLE keeps the drawable already set and tints it active; SEQUENTIAL and any other mode
    * reset to the shuffle icon tinted inactive.
    */
   private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
      ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
      if (button != null) {
         int color;
         switch (mode) {
            case SEQUENTIAL: {
               button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               color = inactiveColor;
               break;
            }
            case SHUFFLE: {
               color = activeColor;
               break;
            }
            default: {
               button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
               return;
            }
         }
         button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }

   /**
    * Applies the mode to our playlist, shuffling it when turned on, then to the service's
    * playlist, the indicator and REPEAT-style preference key PLAYLIST_MODE, and toasts when text
    * is given.
    */
   private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
      if (playlist != null) {
         playlist.shuffleMode = mode;
         if (mode == Playlist.ShuffleMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist servicePlaylist;
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }
      if (servicePlaylist != null) {
         servicePlaylist.shuffleMode = mode;
         // The service's playlist is reshuffled only when its order differs from ours, so one
         // already in our just-shuffled order is not shuffled a second time.
         if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
            servicePlaylist.shuffle();
         }
      }
      updateShuffleIndicator(mode);
      SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   /**
    * ONE_TRACK gets the repeat-one icon; OFF and ALL_TRACKS share the plain repeat icon and are
    * told apart by tint, inactive for OFF and active for ALL_TRACKS.
    */
   private void updateRepeatIndicator(Playlist.RepeatMode mode) {
      ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
      if (image != null) {
         int color;
         switch (mode) {
            case OFF: {
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               color = inactiveColor;
               break;
            }
            case ONE_TRACK: {
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
               color = activeColor;
               break;
            }
            case ALL_TRACKS: {
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               image.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
               color = activeColor;
               break;
            }
            default: {
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
               return;
            }
         }
         image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }

   /**
    * Sets the mode on the service and our playlist, redraws the indicator, persists REPEAT_MODE,
    * and toasts when text is given.
    */
   private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.repeatMode = mode;
      }
      updateRepeatIndicator(mode);
      SharedPreferences prefs = getAppPreferences();
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   // True when the service is playing this activity's playlist.
   private boolean isServicePlayingPlaylist() {
      boolean valid = audioService != null
            && playlist != null
            && playlist.isSameAs(audioService.getPlaylist());
      return valid;
   }

   @Override
   public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
      // Nothing is added for a null playlist or an invalid index.
      if (playlist == null || !playlist.isValidIndex(trackIndex)) {
         return;
      }

      AudioItem selectedItem = playlist.getItem(trackIndex);
      if (selectedItem != null) {
         menu.setHeaderTitle(selectedItem.title);
         // Item ids carry the track index, read back in onContextItemSelected.
         menu.add(MENUGROUP_TRACK_INFO, trackIndex, 0, R.string.audio_context_menu_track_info);
      } else {
         menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone item appears only on devices that can take calls, matching the check in
      // setRingtone.
      if (ringtoneEnabled && isCallCapable()) {
         menu.add(MENUGROUP_RINGTONE, trackIndex, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
         menu.add(MENUGROUP_NOTIFICATION, trackIndex, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
         menu.add(MENUGROUP_ALARM, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
         menu.add(MENUGROUP_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Ads are reloaded on restart only for expandable playlists.
      if (playlistExpandable) {
         AdManager.reload();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onSaveInstanceState(Bundle outstate) {
      super.onSaveInstanceState(outstate);
      if (gettingTrackInfo != null) {
         outstate.putParcelable("GettingTrackInfo", gettingTrackInfo);
      }
      outstate.putString("LastBad7Html", lastBadHtml);
      outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // Otherwise no scroll value is written, and onCreate falls back to 0.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outstate.putString("TrackInfoTitle", trackInfoTitle);
      outstate.putString("TrackInfoAlbum", trackInfoAlbum);
      outstate.putString("TrackInfoArtist", trackInfoArtist);
      outstate.putString("TrackInfoYear", trackInfoYear);
      outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outstate.putString("TrackInfoDescription", trackInfoDescription);
      outstate.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      outstate.putBoolean("NeedRefreshAction", needRefreshAction);
      outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outstate.putString("StatusText", statusText);
   }

   @Override
   public void onStart() {
      super.onStart();
      playerType = PodcastPreferences.getPlayerType(this);
      if (!playerBound && !playerBinding) {
         playerBinding = true;
         Intent intent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
         // BIND_AUTO_CREATE creates the service if needed; playback actions wait for
         // onServiceConnected.
         bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
         bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
         cacheBinding = true;
      }
      // Each receiver is registered only when null; onStop unregisters and nulls them, so every
      // start registers them once.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
         filter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
         filter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
         filter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null) {
            localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new SetRingtoneReceiver();
         if (setRingtoneReceiver != null) {
            localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
         }
      }
      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546307_2e6ced23d7.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver();
         if (playlistManagerReceiver != null) {
            localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // The bar shows the idle state until the service connects.
      refreshPlayerUi();
   }

   @Override
   public void onPause() {
      super.onPause();
      // The list position is saved on every pause, so the scroll survives leaving the screen.
      saveListPosition();
      retainingConfig = false;
   }

   @Override
   public void onStop() {
      super.onStop();
      if (playlistExpandable && !Audioplayer_1589546307_2e6ced23d7_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }
      if (cacheSyncTask != null) {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }
      if (playerBound || playerBinding) {
         // Also called while only binding, which drops a connection that has not arrived yet.
         unbindService(playerConnection);
         playerBound = false;
         playerBinding = false;
      }
      if (cacheBound || cacheBinding) {
         unbindService(cacheConnection);
         cacheBound = false;
         cacheBinding = false;
      }
      stopBlink();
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
      trackTitleView = null;
      seekBar = null;
      stopRefreshSpin();
   }

   @Override
   public void onDestroy() {
      // Cancels a running lookup and drops the pending track and the service reference.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      gettingTrackInfo = null;
      audioService = null;
      super.onDestroy();
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Audio";
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Audioplayer_1589546307_2e6ced23d7_activity_title);
   }

   @Override
   protected void onUserLeaveHint() {
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   protected void onToolbarSwatchReady(int toolbarBackgroundColor, int themeColor) {
      // -1 means no background colour; the theme colour is applied either way.
      if (toolbarBackgroundColor != -1) {
         toolbarColor = toolbarBackgroundColor;
         LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
         if (musicControls != null) {
            musicControls.setBackgroundColor(toolbarColor);
         }
      }
      applyThemeColors(themeColor);
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isParentReachable() {
      return parentHelper.isReachable(this, "material");
   }

   @Override
   protected void setContentView() {
      setContentView(R.layout.audio_main);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      // The share item is forced into the action bar with its icon, or removed when sharing is
      // off.
      if (shareMenuEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null) {
               item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               item.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      // The refresh item is kept only when needRefreshAction is set, and a spin requested before
      // the menu existed starts now.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            startRefreshSpin();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(inflater, menu, false);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Items handled here return true; the shuffle items leave handled false, so they also reach
      // the superclass.
      boolean handled = false;
      Playlist.RepeatMode repeatMode;
      Playlist.ShuffleMode shuffleMode;
      switch (item.getItemId()) {
         case R.id.goto_current_track: {
            // This item only shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         }
         case R.id.refresh: {
            // A manual refresh saves the list position first, then expands the playlist again.
            saveListPosition();
            expandPlaylist();
            getAnalyticsEvent();
            getActivityTitleForAnalytics();
            handled = true;
            break;
         }
         case R.id.repeat_mode_all: {
            if (playlist != null) {
               repeatMode = Playlist.RepeatMode.ALL_TRACKS;
               setRepeatMode(repeatMode, null);
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_off: {
            if (playlist != null) {
               repeatMode = Playlist.RepeatMode.OFF;
               setRepeatMode(repeatMode, null);
               handled = true;
            }
            break;
         }
         case R.id.repeat_mode_single: {
            if (playlist != null) {
               repeatMode = Playlist.RepeatMode.ONE_TRACK;
               setRepeatMode(repeatMode, null);
               handled = true;
            }
            break;
         }
         case R.id.share: {
            String trackInfo = "";
            // Share text comes from the service's now-playing text plus a shareable uri while a
            // track is prepared, else from the playlist's current item, else the app name.
            if (audioService != null && audioService.isPrepared()) {
               String nowPlaying = audioService.getNowPlayingText();
               if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                  trackInfo = getString(R.string.listening_to, nowPlaying);
               }
               AudioItem servicePlaylistItem = audioService.getCurrentItem();
               if (servicePlaylistItem != null && servicePlaylistItem.hasShareableUri()) {
                  if (trackInfo.length() > 0) {
                     trackInfo += " ";
                  }
                  trackInfo += servicePlaylistItem.uri;
               }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
               trackInfo = buildListeningText(playlist.getCurrentItem());
            }
            if (trackInfo.length() == 0) {
               trackInfo = getString(R.string.listening_to, AppInfo.getName(this, sharedTitleRes));
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
            startActivity(sendIntent);
            handled = true;
            break;
         }
         case R.id.shuffle_mode_off: {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, null);
            handled = false;
            break;
         }
         case R.id.shuffle_mode_on: {
            shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(shuffleMode, null);
            handled = false;
            break;
         }
         case R.id.stop: {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            handled = true;
            break;
         }
         default: {
            handled = false;
            break;
         }
      }
      return handled || super.onOptionsItemSelected(item);
   }

   /* Call on UI thread. */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the submenu entries that match the current modes each time the menu opens.
      MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
      if (shuffleModeMenu != null) {
         SubMenu shuffleModeSubmenu = shuffleModeMenu.getSubMenu();
         if (shuffleModeSubmenu != null) {
            int currentShuffleMenuId;
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
               currentShuffleMenuId = R.id.shuffle_mode_off;
            } else {
               currentShuffleMenuId = R.id.shuffle_mode_on;
            }
            MenuItem item = shuffleModeSubmenu.findItem(currentShuffleMenuId);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
      if (repeatModeMenu != null) {
         SubMenu repeatModeSubmenu = repeatModeMenu.getSubMenu();
         if (repeatModeSubmenu != null) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // Any mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
            int currentRepeatMenuId = R.id.repeat_mode_off;
            switch (repeatMode) {
               case ONE_TRACK: {
                  currentRepeatMenuId = R.id.repeat_mode_single;
                  break;
               }
               case ALL_TRACKS: {
                  currentRepeatMenuId = R.id.repeat_mode_all;
                  break;
               }
               default: {
                  break;
               }
            }
            MenuItem item = repeatModeSubmenu.findItem(currentRepeatMenuId);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Request codes are the PERMISSION_SET_* values, mapped back to RingtoneManager types, with
      // pendingRingtoneType supplying the track index; an empty grantResults, as for an
      // interrupted request, sets nothing. The pending fields are cleared in every case.
      switch (requestCode) {
         case PERMISSION_SET_RINGTONE: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         }
         case PERMISSION_SET_NOTIFICATION_SOUND: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         }
         case PERMISSION_SET_ALARM_SOUND: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
            }
            break;
         }
         default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
         }
      }
      pendingPermissionRequest = -1;
      pendingRingtoneType = -1;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Back from the write-settings screen: if writing is now allowed and a request is pending,
      // it resumes at the storage-permission step; otherwise the pending request is dropped.
      if (requestCode == REQUEST_WRITE_SETTINGS) {
         if (canWriteSettings()) {
            if (pendingPermissionRequest != -1 && pendingRingtoneType != -1) {
               requestStoragePermission(pendingPermissionRequest, pendingRingtoneType);
            }
         } else {
            pendingPermissionRequest = -1;
            pendingRingtoneType = -1;
         }
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   // Steps of the track-info flow, for the satellite callbacks (the player's _StatsCallback,
   // _TrackInfoLoadedCallback, _EmptyTrackInfoRunnable and _TrackInfoErrorRunnable classes): each
   // does what the inline flow does at that step.
   static void clearTrackInfoLookup(Audioplayer_1589546307_2e6ced23d7 activity) {
      // Clears the same state the inline flow clears at the start of showTrackInfo and in the
      // metadata callback.
      activity.trackInfoTask = null;
      activity.gettingTrackInfo = null;
   }

   /**
    * Matches the reset done before showing the info dialog, so each new result opens at the top.
    */
   static void resetTrackInfoScroll(Audioplayer_1589546307_2e6ced23d7 activity) {
      activity.trackInfoScrollY = 0;
   }

   /** Nothing runs here in the inline flow: onPrepareDialog fills the dialog when it is shown. */
   static void prepareTrackInfoDialog(Audioplayer_1589546307_2e6ced23d7 activity) {
   }
}
