/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and drives playback through
 * a bound AudioService, with a bound AudioCacheService tracking downloads per track. The playlist
 * is built from string-array resources or delivered by the playlist manager service's broadcasts,
 * then synced to the player by syncServicePlaylist. Controls send intents to the service, and its
 * local broadcasts and a one-second progress runnable update the seek bar, times, title and
 * buttons. Shuffle and repeat modes persist in shared preferences and are copied into both
 * playlists. Context menu actions set sounds after permission checks, share, show track info or
 * manage cached downloads.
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
 * Serves as its own click listener for the transport, shuffle and repeat buttons and as the
 * playlist adapter's track click and context menu callback, which is why this is passed three
 * times to the PlaylistAdapter constructor in refreshPlaylistView.
 */
public class Audioplayer_1589554306_bb8c9bfffa
        extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.ContextMenuCreator {
    private static boolean initialFlag = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the key "material".
     */
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();
    /**
     * Holds the last toolbar swatch colour other than -1; onToolbarSwatchReady paints the music
     * controls background with it.
     */
    private int toolbarColor;
    /**
     * Mirrors the text last passed to setTrackTitle, even when the title view is missing. It is
     * saved as "StatusText", and refreshPlaybackUi and the service receiver compare it with the
     * no_track string to decide whether the title may be replaced or cleared.
     */
    private String statusText;
    /**
     * Player service taken from the playback binding; null before onServiceConnected and after
     * onDestroy, so its uses check for null directly or through isPlayingCurrentPlaylist.
     */
    private AudioService audioService;
    /**
     * Registered in onStart only while null, then unregistered and nulled in onStop, so one
     * receiver instance is live per start and stop cycle; the ringtone and playlist receivers
     * below follow the same pattern.
     */
    private AudioServiceReceiver serviceReceiver;
    /**
     * Starts as the return value of bindService in onStart and is set again when the connection
     * arrives; onStop unbinds the cache connection only while it is true, then clears it.
     */
    private boolean cacheServiceBound;
    /**
     * Cache service from the cache binding. The download and delete menu actions use it directly
     * when set and otherwise send intents to AudioCacheService; cancel does nothing without it.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Obtained in onCreate, before onStart registers the receivers through it, so the receivers
     * get only broadcasts sent inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new task is created and executed each time the cache service connects; onStop cancels it
     * and drops the reference.
     */
    private CacheUpdateTask cacheUpdateTask;
    /**
     * The view inflated for dialog 2 in onCreateDialog. onPrepareDialog fills its sections and
     * onSaveInstanceState reads its scroll view's offset, both only while showingTrackInfo is
     * true.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog. It is captured in onSaveInstanceState,
     * restored in onCreate and applied in a posted scrollTo after the description is set;
     * showTrackInfoDialog resets it to 0 for new content.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the content of the track info dialog: showTrackInfoDialog fills them,
     * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog hides any
     * section whose value is null or empty.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose info lookup is in progress. It is set before dialog 3 is shown, survives
     * recreation as "GettingTrackInfo", and is cleared when the progress dialog is cancelled; the
     * lookup callbacks treat null as a cancel and then only remove the progress dialog.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task, if any. It is cancelled with interruption when the progress dialog
     * is cancelled and in onDestroy, and each lookup callback sets it back to null.
     */
    TrackInfoTask currentTask;
    /**
     * URI of the last live stream whose statistics lookup returned null stats. While a stream's
     * URI equals it, onPrepareDialog skips the network lookup and shows empty statistics at once;
     * a later lookup that returns stats, or one that fails, resets it to null.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist resources describe tracks that the playlist manager has to expand. It
     * picks the LOAD path over building from resources in onCreate, and enables saving in onStop
     * and the ad reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification. The first of
     * onServiceConnected or refreshPlaylistView to run with both a playlist and a bound service
     * consumes it and starts track 0 if the player may be taken over.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Ids of the managed dialogs: DIALOG_TRACK_INFO shows the collected track details,
     * DIALOG_GETTING_TRACK_INFO is the indeterminate progress dialog shown during the lookup.
     */
    protected static final int DIALOG_TRACK_INFO = 2;
    protected static final int DIALOG_GETTING_TRACK_INFO = 3;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, null until onCreateOptionsMenu keeps it. startRefreshProgress
     * expands it when available and otherwise sets startProgressWhenReady so the menu callback
     * expands it later.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment showTrackInfoDialog shows dialog 2 until its OK button or a cancel.
     * onPrepareDialog fills the dialog only while it is true, and after recreation it makes a
     * playlist load in onCreate use a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The playlist this screen shows. After onServiceConnected it can be the very object the
     * service holds, so index and mode changes made here are then seen by the player as well.
     */
    private Playlist playlist;
    private AudioCacheApi cacheState;
    /**
     * These views are looked up lazily and cached. onStop nulls seekBar and titleView, and
     * playTrack nulls titleView, so the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet resolved; onCreate asks AppInfo once, and the share fallback text names the
     * app through it.
     */
    int appNameResId = -1;
    /**
     * Permission request waiting for an answer: type 1, 2 or 3 for ringtone, notification or
     * alarm, plus the track position. -1 in both means none; every dialog outcome, permission
     * result and completed direct set clears them.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType audioType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing another.
     */
    private Toast toast = null;
    /**
     * Initial colours for the controls until applyThemeColors derives new ones from the toolbar
     * theme or a swatch colour.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound turns true in onServiceConnected; bindingPending is set when bindService is
     * called in onStart or playTrack and cleared only in onStop. onStart binds only when both are
     * false, and onStop unbinds when either is true.
     */
    private boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * Feature switches: the first three gate the ringtone, notification and alarm entries of the
     * track context menu and their handling, shareAllowed gates the share entry, and shareShown
     * decides whether the share action stays in the options menu.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareShown = true;
    /**
     * Visibility the blink runnable applies next; it flips on every run.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on that
     * thread's looper; showTrackInfoDialog and the asset error path post their dialog work through
     * it.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded at creation.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only when there is no
     * saved state; -1 means none. It is consumed once, by onServiceConnected or
     * refreshPlaylistView, and reset to -1 whether or not playback started.
     */
    private int autoPlayIndex = -1;
    /**
     * Connection to the player service. On connect it decides whose playlist wins, consumes any
     * pending auto-play request and redraws the mode indicators; on disconnect it only clears
     * serviceBound.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist reconciliation below, so the seek bar and buttons already
            // reflect the service's current state.
            refreshPlaybackUi();
            // A player already paused on this playlist restarts the blinking time label.
            if (audioService != null && isPlayingCurrentPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused &&
                    blinkController != null) {
                blinkController.start();
            }
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // When the service holds a non-empty playlist that isSameAs this one, the activity
                // adopts the service's instance so position and playback state are shared; when
                // the service has none or an empty one, it receives this activity's playlist. A
                // non-empty service playlist that is not the same is left alone.
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    if (playlist.isSameAs(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // Checked after the reconciliation, so it is true whenever the service now holds
                // this playlist.
                boolean playerAlreadyPlaying =
                        playlist.isSameAs(audioService.getPlaylist());
                // Auto-play may start only when the player is stopped, or paused on another
                // playlist. Example: paused on this same playlist gives false, so the user's
                // paused track is not restarted; paused on another playlist gives true.
                boolean mayAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !playerAlreadyPlaying);
                // An explicit index from the intent wins over the plain start-at-0 request, and
                // both are cleared even when playback was not allowed, so auto-play is attempted
                // at most once.
                if (autoPlayIndex >= 0) {
                    if (mayAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (mayAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            // Redraws the indicators from the stored modes, whose fallbacks can now read the
            // service.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service. On connect it calls switchCache and mergeAndDeleteCache
     * with the two file names and only then starts a CacheUpdateTask, so the task runs after both
     * calls.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1589554306_bb8c9bfffa_cache.dat");
            cacheUpdateTask = new CacheUpdateTask();
            // The task reads the playlist, both services and the list view through this reference.
            cacheUpdateTask.activity = Audioplayer_1589554306_bb8c9bfffa.this;
            cacheUpdateTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheState = null;
        }
    };

    // Toggles the current time label while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipping after applying the value makes successive runs alternate between
                // visible and invisible.
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Updates the seek bar and current time from the player, then posts itself again 1000 ms later
     * only while the player is playing, so the loop ends on its own after a pause or stop. A
     * position of -1 shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }
            int currentPosition = audioService.getCurrentPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTimeText(TimeFormatter.format(currentPosition));
            } else {
                seekBar.setProgress(currentPosition);
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                // Posting through the seek bar runs the callback on that view's thread;
                // refreshPlaybackUi starts a new chain each time it finds the player playing.
                seekBar.postDelayed(progressRunnable, 1000L);
            }
        }
    };

    /**
     * Builds share text from the item: the title, then album, artist and year in brackets, comma
     * separated, for those present, then the URI if shareable. Example: title "Intro", no album,
     * artist "Band", year "1999" gives "Intro (Band, 1999)". Without a title only a non-empty URI
     * is used.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackDescription = "";
        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            trackDescription = audioItem.title;
            if (hasAlbum || hasArtist || hasYear) {
                trackDescription += " (";
                if (hasAlbum) {
                    trackDescription += album;
                    if (hasArtist) {
                        trackDescription += ", " + artist;
                    }
                    if (hasYear) {
                        trackDescription += ", " + year;
                    }
                } else if (hasArtist) {
                    trackDescription += artist;
                    if (hasYear) {
                        trackDescription += ", " + year;
                    }
                } else if (hasYear) {
                    trackDescription += year;
                }
                trackDescription += ")";
            }
            // The URI is appended, after a space, only when hasShareableUri holds.
            if (audioItem.hasShareableUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += audioItem.uri;
            }
        } else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            trackDescription = audioItem.uri;
        }
        // The text is wrapped in listening_to. An empty description, as with a null item, gives
        // an empty string so callers can fall back.
        if (trackDescription.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, new Object[] {trackDescription});
    }

    /**
     * Remembers the request, then either asks for storage permission, after a rationale dialog
     * when the platform suggests one, or, when already granted, sets the sound at once. The
     * request code is the type itself, so onRequestPermissionsResult maps codes 1 to 3 back to
     * ringtone types using the stored track position.
     */
    private void setRingtoneWithPermission(int type, int currentTrackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = currentTrackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public final void onClick(DialogInterface dialog, int which) {
                                          // Only the positive button goes on to request the
                                          // permission.
                                          switch (which) {
                                          case DialogInterface.BUTTON_NEGATIVE:
                                              pendingPermissionType = -1;
                                              pendingTrackIndex = -1;
                                              break;
                                          case DialogInterface.BUTTON_POSITIVE:
                                              // pendingPermissionType still holds the type stored
                                              // on entry, so this request code matches the one
                                              // used by the direct request below.
                                              ActivityCompat.requestPermissions(Audioplayer_1589554306_bb8c9bfffa.this,
                                                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                                pendingPermissionType);
                                              break;
                                          default:
                                              pendingPermissionType = -1;
                                              pendingTrackIndex = -1;
                                              break;
                                          }
                                      }
                                  }, new DialogInterface.OnCancelListener() {
                                      @Override
                                      public final void onCancel(DialogInterface dialog) {
                                          pendingPermissionType = -1;
                                          pendingTrackIndex = -1;
                                      }
                                  });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                                                       Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Types 1, 2 and 3 map to the ringtone, notification and alarm constants; any other
            // type sets nothing but still clears the pending request.
            switch (type) {
            case 1:
                setRingtone(currentTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(currentTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(currentTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Shows the track info dialog for a finished lookup. The lookup state is cleared first, then
     * all dialog work is posted to the handler: the progress dialog is removed, the fields are
     * filled from the stats and tags, the scroll is reset, and dialog 2 is shown, where
     * onPrepareDialog copies the fields into the view.
     */
    void showTrackInfoDialog(final AudioItem item,
                                     final ListenerStats stats, final TrackInfo info) {
        pendingItem = null;
        currentTask = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcast = "";
                    // Stats count only when non-null and not the very object returned by
                    // ListenerStats.empty(); otherwise the title is the item title alone and the
                    // statistics section stays empty and hidden.
                    if (stats != null && stats != ListenerStats.empty()) {
                        String separator =
                                System.getProperty("line.separator");
                        // A non-empty song title is placed under the item title after a blank line
                        // made of two line separators.
                        trackTitle =
                                stats.getSongTitle().length() > 0 ? item.title + separator +
                                separator + stats.getSongTitle() : item.title;
                        // Builds the statistics section as separator-joined lines: online or
                        // offline from status being non-zero, current and unique listeners, peak,
                        // maximum and bitrate.
                        shoutcast +=
                                getString((stats.status != 0 ?
                                       R.string.metadata_status_online :
                                       R.string.metadata_status_offline));
                        shoutcast += separator;
                        shoutcast +=
                                getString(R.string.metadata_current_listeners,
                                         new Object[] {Integer.valueOf(stats.currentListeners),
                                                       Integer.valueOf(stats.uniqueListeners)});
                        shoutcast += separator;
                        shoutcast +=
                                getString(R.string.metadata_peak_listeners,
                                         new Object[] {Integer.valueOf(stats.peakListeners)});
                        shoutcast += separator;
                        shoutcast +=
                                getString(R.string.metadata_max_listeners,
                                         new Object[] {Integer.valueOf(stats.maxListeners)});
                        shoutcast += separator;
                        shoutcast +=
                                getString(R.string.metadata_bitrate, new Object[] {
                                         Integer.valueOf(stats.bitrate)});
                    } else {
                        trackTitle = item.title;
                    }
                    trackShoutcast = shoutcast;
                    // Artist, album and year come from the fetched tags. Without tags they are cleared, so
                    // those sections are hidden in the dialog.
                    trackArtist = (info != null) ? info.artist : "";
                    trackAlbum = (info != null) ? info.album : "";
                    trackYear = (info != null) ? info.year : "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /** Clears the finished lookup (used by the track info satellites). */
    static void clearTrackInfoLookup(Audioplayer_1589554306_bb8c9bfffa player) {
        player.pendingItem = null;
        player.currentTask = null;
    }

    /** Resets the track info scroll offset for a newly filled dialog. */
    static void resetTrackInfoScroll(Audioplayer_1589554306_bb8c9bfffa player) {
        player.trackInfoScrollY = 0;
    }

    /** Nothing to do: dialog 2 is filled by onPrepareDialog. */
    static void prepareTrackInfoDialog(Audioplayer_1589554306_bb8c9bfffa player) {
    }

    /**
     * SHUFFLE tints the current icon with the primary colour; SEQUENTIAL and any other value reset
     * the shuffle icon and tint it with the accent colour. Nothing happens when the layout has no
     * shuffle button.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleBtn =
                (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleBtn != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleBtn.setColorFilter(accentColor,
                                          PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                shuffleBtn.setColorFilter(primaryColor,
                                          PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleBtn.setColorFilter(accentColor,
                                          PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, shuffling when
     * switching to SHUFFLE, then updates the indicator, stores the mode and shows the optional
     * toast. The service's list is reshuffled only when hasSameOrder reports it differs from the
     * activity's list, or when there is no activity list.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
                                String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode ==
                    Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true)) {
                audioPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name; loadShuffleMode parses it with valueOf, which throws
                // IllegalArgumentException for a name that is no longer a constant, so renaming a
                // constant breaks saved settings.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the next getShuffleMode call already reads the
                // new value.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF and unknown values show the plain repeat icon in the accent colour; ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the plain icon, both in the primary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatBtn = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatBtn != null) {
            switch (repeatMode) {
            case OFF:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatBtn.setColorFilter(accentColor,
                                         PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatBtn.setColorFilter(primaryColor,
                                         PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatBtn.setColorFilter(ThemeUtils.resolveColor(this,
                                    R.attr.colorPrimary));
                repeatBtn.setColorFilter(primaryColor,
                                         PorterDuff.Mode.SRC_IN);
                break;
            default:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatBtn.setColorFilter(accentColor,
                                         PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Sends the mode to the service and to the activity playlist, then updates the indicator,
     * stores the mode under "REPEAT_MODE" and shows the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode,
                               String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; the
     * cancel listener covers dismissal by cancelling, such as the back key, so callers clear
     * pending state there as well.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Shows exactly one of the two buttons: pause only when playing is true and the service is
     * playing this activity's playlist, play otherwise. Buttons are looked up on first use and
     * cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playerShown = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton =
                    (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerShown) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton =
                    (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerShown) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; a null URI gives false. Example: with
     * lastBadHtml null, any non-null URI gives true.
     */
    private boolean differsFromLastBadHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Asks the user to open the system write-settings screen for this package. The positive button
     * starts it with request code 50, which onActivityResult handles by re-entering
     * setRingtoneWithPermission with the stored type and track once the permission is granted.
     */
    private void requestWriteSettingsPermission(int type, int currentTrackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = currentTrackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                          new DialogInterface.OnClickListener() {
                              @Override
                              public final void onClick(DialogInterface dialog, int which) {
                                  switch (which) {
                                  case DialogInterface.BUTTON_NEGATIVE:
                                      pendingPermissionType = -1;
                                      pendingTrackIndex = -1;
                                      break;
                                  case DialogInterface.BUTTON_POSITIVE:
                                      Intent goToSettingsIntent =
                                              new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                      goToSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                                      startActivityForResult(goToSettingsIntent, 50);
                                      break;
                                  default:
                                      pendingPermissionType = -1;
                                      pendingTrackIndex = -1;
                                      break;
                                  }
                              }
                          }, new DialogInterface.OnCancelListener() {
                              @Override
                              public final void onCancel(DialogInterface dialog) {
                                  pendingPermissionType = -1;
                                  pendingTrackIndex = -1;
                              }
                          });
    }

    // Keeps the service's playlist in step with a newly loaded copy of the same playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers first set the playlist field to newPlaylist, so isEqualTo compares the
        // service's list with the new one. If they differ and isSameAs also fails, the service
        // keeps its own list. Otherwise, when they differ, the current track is carried over: the
        // service's index is kept if it still points at the playing item, else the item is
        // searched in the new list, first as an item and then by URI.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service's index is -1 while it plays item X, and X sits at
                    // position 2 of the new list; indexOf then gives 2, and setCurrentIndex(2)
                    // follows since 2 is valid. If X is found neither way, the index stays -1 and
                    // nothing is set.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the player's state, and the service then receives it with
                // startIndex 0; when the service has no playlist at all, it simply receives the
                // new one.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Ignores null or empty messages; the Toast is created once with empty text and its text
     * replaced on each call.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * -1 means no explicit colour: the primary colour then comes from the toolbar theme's primary
     * text colour and stays as it was when no toolbar theme is set. The accent is the theme's
     * inactive variant of the primary, or the primary itself without a toolbar theme. Play, pause,
     * prev, next, title and times get the primary colour, the two indicators the accent.
     */
    private void applyThemeColors(int themePrimaryColor) {
        if (themePrimaryColor == -1) {
            int toolbarTheme =
                    ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor =
                        ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = themePrimaryColor;
        }
        accentColor = primaryColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor =
                    ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme),
                                  primaryColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, an item at a valid position, not a
     * live stream, and a phone for the ringtone type; each failure shows its own long toast. When
     * all pass, SetRingtoneService receives the item, the playlist folder and the ringtone type.
     */
    private void setRingtone(int currentTrackIndex, int type) {
        boolean externalMediaAvailable =
                Audioplayer_1589554306_bb8c9bfffa.isExternalStorageMounted();
        if (externalMediaAvailable) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(currentTrackIndex)) {
                    audioItem = playlist.getItem(currentTrackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 new Object[] {
                                                     getRingtoneTypeLabel(type)}),
                                       Toast.LENGTH_LONG).show();
                        return;
                    }
                    boolean hasPhoneService = hasPhoneService();
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed on devices without it.
                    if (!hasPhoneService && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent =
                            new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                    intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                    intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     new Object[] {getRingtoneTypeLabel(type)}),
                           Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String timeString) {
        if (totalTimeView == null) {
            totalTimeView =
                    (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Moves the playlist cursor, then takes the item from the adapter rather than from the
     * playlist. When both the item and the service exist, the service gets this playlist and a
     * play intent with the track index; if not yet bound it is also bound, otherwise the playback
     * UI is refreshed at once. With no item or no service only the cursor moves.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter playlistAdapter =
                (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem =
                playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            // The intent goes out with startService before any bind, so the player runs as a
            // started service and does not depend on this activity staying bound.
            Intent intent =
                    new Intent(audioService.getPlayAction(), null, this,
                               audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX",
                            trackIndex);
            startService(intent);
            // Forces the next setTrackTitle to look the title view up again.
            titleView = null;
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView =
                    (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Yields "audio_event"; the play and menu handlers call it next to
     * getActivityTitleForAnalytics.
     */
    private static String getAudioEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value, so callers pass only those constants.
     */
    private String getRingtoneTypeLabel(int audioType) {
        switch (audioType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + audioType);
    }

    /**
     * statusText is updated even when no title view exists, so later comparisons see the intended
     * text.
     */
    private void setTrackTitle(String titleText) {
        this.statusText = titleText;
        if (titleView == null) {
            titleView =
                    (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the track resources. A
     * playlist with the usual id, modes and owner class is published through the static
     * setCurrentPlaylist before the intent is sent; the service is told to save after expanding,
     * and the refresh spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops
     * it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.class);

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Audioplayer_1589554306_bb8c9bfffa/playlist_23";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.ownerClassName = getClass().getName();
        Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589554306_bb8c9bfffa_track_files);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589554306_bb8c9bfffa_track_titles);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589554306_bb8c9bfffa_track_descriptions);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589554306_bb8c9bfffa_track_types);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589554306_bb8c9bfffa_playlist.json");
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and otherwise swaps in the current playlist, then
     * restores the saved scroll position. With both a playlist and a bound service it runs the
     * one-shot auto-play, the intent's index first and then the start-at-0 request, under the same
     * stopped-or-paused-elsewhere rule as onServiceConnected. Without a service the requests stay
     * pending for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589554306_bb8c9bfffa));
        } else {
            PlaylistAdapter playlistAdapter =
                    (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean playerAlreadyPlaying =
                        playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playerAlreadyPlaying)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (autoPlayPending) {
                boolean playerAlreadyPlaying =
                        playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playerAlreadyPlaying)) {
                    playTrack(0);
                }
            } else {
                // Nothing pending: returning here skips the reset below.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * One fixed preferences file holds the shuffle and repeat modes, separate from the activity's
     * own getPreferences file used for list scroll and playback position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity",
                                    Context.MODE_PRIVATE);
    }

    /**
     * loadRepeatMode returns null only when getPrefs yields null, and with no stored value it
     * returns OFF. Only in that null case do the playlist's mode, then the service's, then OFF
     * apply.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                return Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored mode, defaulting to SEQUENTIAL, and only when no
     * preferences are available the playlist's mode, the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                return Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws for a stored name that is not a RepeatMode constant.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                                Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                                Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the first fully visible row saved by saveListState, or to 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Records the first completely visible row, using 0 when none is fully visible and the layout
     * manager returns -1, plus the playlist's playback state name and current index. Nothing is
     * saved without a layout manager.
     */
    private void saveListState() {
        int firstCompVisiblePos;
        if (layoutManager != null) {
            firstCompVisiblePos =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompVisiblePos == -1) {
                firstCompVisiblePos = 0;
            }
            SharedPreferences prefs =
                    getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstCompVisiblePos);
                    if (playlist != null) {
                        editor.putString("playerState",
                                         playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service exists and holds a playlist that isSameAs this activity's; the
     * seek bar, prev and next, and the service receiver act on the player only in that case.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null &&
               playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 the write-settings permission is granted at install, so true is returned; from
     * 23 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as having phone service; only a reported PHONE_TYPE_NONE
     * gives false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * True only in the MEDIA_MOUNTED state.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the spinner action view expands now; otherwise the request is
     * parked in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the spinner if present and always drops any parked request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on every call and returns at once when the layout has none. When
     * the service plays this playlist, the bar is enabled, sized to the duration once the player
     * is prepared and set to the current position, a progress chain starts if playing, and a seek
     * listener is installed. Otherwise the bar is disabled and reset, labels show 0:00 and
     * no_track, blinking stops and the list is redrawn.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The title is overwritten only when no title view is cached yet, no text was
                // recorded, or the no_track text is showing, so a title set by a broadcast is not
                // replaced.
                if (titleView == null ||
                        statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int themeDuration = audioService.getDuration();
                // A duration of -1 shows 0:00.
                setTotalTimeText(themeDuration != -1 ?
                                      TimeFormatter.format(themeDuration) : "0:00");
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(
                                         new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress,
                                                    boolean fromUser) {
                    // Only user drags seek, and only when the service plays this playlist; the
                    // time label follows any user drag.
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {}
            });
            updatePlayPauseButtons(audioService.isPlaying());
            return;
        }
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopBlinking();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Publishes the current playlist through the static setCurrentPlaylist and asks the manager
     * service to write it to the playlist JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.action.SAVE", null, this, Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589554306_bb8c9bfffa_playlist.json");
        Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Leaves the time label visible after stopping, since the blink may have ended on the
     * invisible phase.
     */
    private void stopBlinking() {
        if (blinkController != null &&
                currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions are ignored; any other position is played through playTrack.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAudioEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The menu group id names the action and the item id carries the track position, which
     * onContextItemSelected reads back. The info entry is added only for a real item, the ringtone
     * entry only with phone service, and each other entry only while its switch is on.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, position, 0,
                     R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneAllowed && hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589554306_bb8c9bfffa_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes back from the write-settings screen. If the permission is now granted
     * and a request is pending, setRingtoneWithPermission continues it; otherwise the pending
     * request is dropped. Every result is still passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 50:
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingPermissionType,
                                              pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play gives this playlist to the service and sends a play intent for the current index, 0
     * without a playlist; pause and stop send the service's actions. Prev and next go to the
     * service only when it plays this playlist. Shuffle toggles between SEQUENTIAL and SHUFFLE,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent =
                        new Intent(audioService.getPlayAction(), null, this,
                                   audioService.getClass());
                intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAudioEventName();
                getActivityTitleForAnalytics();
                return;
            }
            return;
        case R.id.pause:
            if (audioService != null) {
                Intent intent =
                        new Intent(audioService.getPauseAction(), null, this,
                                   audioService.getClass());
                startService(intent);
                return;
            }
            return;
        case R.id.stop:
            if (audioService != null) {
                Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                   audioService.getClass());
                startService(intent);
                return;
            }
            return;
        case R.id.prev:
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                                        audioService.getClass()));
            } else if (playlist != null) {
                // Only the local cursor moves and the list is redrawn; no intent is sent to the
                // service.
                playlist.previous();
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
            return;
        case R.id.next:
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
            return;
        case R.id.indicator_shuffle:
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode ==
                    Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
            }
            return;
        case R.id.indicator_repeat:
            Playlist.RepeatMode repeateMode = getRepeatMode();
            switch (repeateMode) {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                               getString(R.string.repeating_current_song));
                return;
            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                               getString(R.string.repeating_all_songs));
                return;
            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF,
                               getString(R.string.repeat_is_off));
                return;
            default:
                return;
            }
        default:
            // no-op
        }
    }

    /**
     * The item id is the track position set in onCreateTrackContextMenu and the group id picks the
     * action; -1 and unknown groups go to super. Every other group returns true, even when its
     * preconditions fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentTrackIndex = item.getItemId();
        if (currentTrackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        boolean updateList = false;
        switch (item.getGroupId()) {
        case 1:
            // The ringtone, notification and alarm cases first need write-settings permission;
            // with it, setRingtoneWithPermission goes on to the storage permission and the service
            // call.
            if (ringtoneAllowed) {
                boolean canWrtSettings = canWriteSettings();
                if (canWrtSettings) {
                    setRingtoneWithPermission(1, currentTrackIndex);
                } else {
                    requestWriteSettingsPermission(1, currentTrackIndex);
                }
            }
            break;
        case 2:
            if (notificationAllowed) {
                boolean canWrtSettings = canWriteSettings();
                if (canWrtSettings) {
                    setRingtoneWithPermission(2, currentTrackIndex);
                } else {
                    requestWriteSettingsPermission(2, currentTrackIndex);
                }
            }
            break;
        case 3:
            if (alarmAllowed) {
                boolean canWrtSettings = canWriteSettings();
                if (canWrtSettings) {
                    setRingtoneWithPermission(3, currentTrackIndex);
                } else {
                    requestWriteSettingsPermission(3, currentTrackIndex);
                }
            }
            break;
        case 4:
            if (shareAllowed) {
                Intent share = null;
                if (playlist != null) {
                    AudioItem currentSelectedAudioItem =
                            playlist.getItem(currentTrackIndex);
                    if (currentSelectedAudioItem != null) {
                        String shareText =
                                describeTrack(currentSelectedAudioItem);
                        // An empty description falls back to a listening_to text naming the app.
                        if (shareText.length() == 0) {
                            shareText =
                                    getString(R.string.listening_to, new Object[] {
                                                        AppInfo.getName(this, appNameResId)});
                        }
                        share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT,
                                       shareText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                       Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (share != null) {
                    startActivity(share);
                }
            }
            break;
        case 6:
            if (playlist != null) {
                AudioItem audioItem =
                        playlist.getItem(currentTrackIndex);
                if (audioItem != null) {
                    // pendingItem must be set before showDialog, because onPrepareDialog for
                    // dialog 3 starts the lookup for this item.
                    pendingItem = audioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;
        case 11:
            if (playlist != null) {
                AudioItem audioItem =
                        playlist.getItem(currentTrackIndex);
                // Download and play: only downloadable, non-live items qualify. A PLAY intent
                // carrying this track, the playlist id, the manager prefix, the title and a
                // pending reload of the playlist file is wrapped in a PendingIntent and handed to
                // the cache download, directly when the cache service is bound or through a
                // DOWNLOAD intent otherwise.
                if (audioItem != null && audioItem.isDownloadable() &&
                        !audioItem.type.isLiveStream()) {
                    int cacheRequestCode =
                            IdGenerator.next();
                    Playlist audioPlaylist = playlist;
                    String audioItemTitle = audioItem.title;
                    Intent addToCache =
                            new Intent(
                            "com.ixlerel.dev397790.app740100.audio.action.PLAY",
                            null, this, AudioService.class);
                    addToCache.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX",
                                        currentTrackIndex);
                    addToCache.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                    if (audioPlaylist != null) {
                        addToCache.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID",
                                            audioPlaylist.id);
                    }
                    addToCache.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.getActionPrefix());
                    if (audioItemTitle != null && !audioItemTitle.isEmpty()) {
                        addToCache.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE",
                                            audioItemTitle);
                    }
                    Intent loadIntent = Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.createLoadIntent(this,
                                         "Audioplayer_1589554306_bb8c9bfffa_playlist.json");
                    addToCache.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this,
                            IdGenerator.next(),
                            loadIntent, 0));
                    PendingIntent cacheIntent = PendingIntent.getService(this,
                                                cacheRequestCode,
                                                addToCache, 0);
                    if (cacheIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri,
                                                       false,
                                                       true,
                                                       cacheIntent);
                        } else {
                            Intent cacheServiceIntent =
                                    new Intent(
                                    "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            cacheServiceIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI",
                                                        audioItem.uri);
                            cacheServiceIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
                                                        true);
                            cacheServiceIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT",
                                                        cacheIntent);
                            startService(cacheServiceIntent);
                        }
                        getAudioEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        case 12:
            if (playlist != null) {
                AudioItem audioItem =
                        playlist.getItem(currentTrackIndex);
                // Download only: the same eligibility as above, with AUTOPLAY false on the intent
                // path.
                if (audioItem != null &&
                        audioItem.isDownloadable() &&
                        !audioItem.type.isLiveStream()) {
                    Intent cacheIntent;
                    if (audioCacheService == null) {
                        cacheIntent =
                                new Intent(
                                "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                        cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI",
                                             audioItem.uri);
                        cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
                                             false);
                        startService(cacheIntent);
                    } else {
                        audioCacheService.downloadAudio(audioItem.uri);
                    }
                }
            }
            break;
        case 13:
            // Cancel needs the bound cache service; without it nothing happens.
            if (playlist != null && audioCacheService != null) {
                AudioItem audioItem =
                        playlist.getItem(currentTrackIndex);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;
        case 14:
        // Both groups simply play the chosen track.
        case 15:
            playTrack(currentTrackIndex);
            getAudioEventName();
            getActivityTitleForAnalytics();
            break;
        case 16:
            // Pause and stop apply only when the service plays this playlist and the chosen row is
            // its current track.
            if (audioService != null && playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(currentTrackIndex)) {
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                Intent intent =
                        new Intent(audioService.getPauseAction(), null,
                                   this,
                                   audioService.getClass());
                startService(intent);
            }
            break;
        case 17:
            if (audioService != null && playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(currentTrackIndex)) {
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                   audioService.getClass());
                startService(intent);
            }
            break;
        case 18:
            // Rewind: for the playing track it seeks the player to 0 and resets the cached
            // progress; for other tracks it resets only the cached progress, which needs the cache
            // service. The list is redrawn only when something changed.
            if (audioService != null && playlist != null) {
                if (playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(currentTrackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getUri(currentTrackIndex),
                                            0);
                    }
                    updateList = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setItemProgress(playlist.getUri(currentTrackIndex),
                                        0);
                    updateList = true;
                }
                if (updateList) {
                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            // Delete goes straight to the bound cache service or, without it, through a DELETE
            // intent; both paths end with true.
            if (playlist != null) {
                AudioItem audioItem =
                        playlist.getItem(currentTrackIndex);
                if (audioItem != null) {
                    if (audioCacheService == null) {
                        Intent deleteIntent =
                                new Intent(
                                "com.ixlerel.dev397790.app740100.AudioCache.action.DELETE",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                        deleteIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI",
                                              audioItem.uri);
                        startService(deleteIntent);
                    } else {
                        audioCacheService.deleteCache(audioItem.uri);
                        return true;
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the controls, the list and the playlist. The music controls stub is inflated first,
     * so the button lookups below find its views. Saved state restores the track info dialog
     * fields, the title and the menu flags. The playlist then comes from one of three paths: a
     * LOAD request to the manager, a list built directly from resources, or, while the manager is
     * already busy, its later broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589554306_bb8c9bfffa_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of View.NO_ID lets the inflated controls keep the id from their
            // layout.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton =
                    (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleBtn =
                (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleBtn != null) {
            shuffleBtn.setOnClickListener(this);
        }
        ImageButton repeatBtn =
                (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatBtn != null) {
            repeatBtn.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells the RecyclerView that item changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        layoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getNameResId(this);
        }
        // Set when a lookup item is restored; together with showingTrackInfo it makes the load
        // below use a maximum age of 0.
        boolean playlistReloaded = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml =
                    savedInstanceState.getString("LastBad7Html");
            pendingItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                playlistReloaded = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist =
                    savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean playerActivityLaunchedFromNotification = false;
        if (intent != null) {
            // Auto-play extras are honoured only on a fresh launch; after recreation they have
            // already been used.
            autoPlayIndex = savedInstanceState == null
                    ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            playerActivityLaunchedFromNotification =
                    intent.getBooleanExtra("fromNotification", false);
        }
        // A launch from a notification never auto-plays, so the player keeps doing what it was
        // doing.
        autoPlayPending =
                savedInstanceState == null &&
                !playerActivityLaunchedFromNotification;
        // When the manager is idle the playlist is loaded or built here; when it is already
        // loading, its broadcast delivers the playlist.
        if (!Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                                          R.array.Audioplayer_1589554306_bb8c9bfffa_track_types,
                                          R.array.Audioplayer_1589554306_bb8c9bfffa_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 86,400,000 ms, that is 24 hours, on a normal start and 0 when a track
                // info dialog or lookup is being restored; the manager receives it as
                // MAX_AGE_MILLISECS.
                long maxAge = 0L;
                if (!showingTrackInfo && !playlistReloaded) {
                    maxAge = 86400000L;
                }
                Intent loadIntent =
                        new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.action.LOAD", null, this, Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
                                    "Audioplayer_1589554306_bb8c9bfffa_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                    maxAge);
                startService(loadIntent);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays with
                // the stored modes and shown at once.
                Playlist.PlaylistBuilder playlistBuilder =
                        new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audioplayer_1589554306_bb8c9bfffa/playlist_23";
                Playlist.PlaylistBuilder resourceBuilder =
                        playlistBuilder.fromResources(this,
                                                          R.array.Audioplayer_1589554306_bb8c9bfffa_track_files,
                                                          R.array.Audioplayer_1589554306_bb8c9bfffa_track_titles,
                                                          R.array.Audioplayer_1589554306_bb8c9bfffa_track_descriptions,
                                                          R.array.Audioplayer_1589554306_bb8c9bfffa_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh launch the flags are recomputed; after recreation the restored values
                // stand.
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this,
                                              R.array.Audioplayer_1589554306_bb8c9bfffa_track_types,
                                              R.array.Audioplayer_1589554306_bb8c9bfffa_track_files);
            }
            if (Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The content ad is loaded into contentAdLayout here and again in onDelayedAdLoad.
        AdManager.loadContentAd(this,
                            ((LinearLayout) findViewById(R.id.contentAdLayout)));
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 lets applyThemeColors derive colours from the toolbar theme until
        // onToolbarSwatchReady supplies a primary colour.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 holds the inflated track info view, and both its OK button and a cancel clear
     * showingTrackInfo so it is not reopened after recreation. Dialog 3 is an indeterminate
     * progress dialog; cancelling it cancels the running lookup and removes the dialog so the next
     * request builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_TRACK_INFO:
            trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                                                      null);
            dialog =
                    new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }).create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog =
                    new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    // With no task running, cancelling just dismisses the dialog
                                    // and leaves pendingItem as it is.
                                    if (currentTask != null) {
                                        currentTask.cancel(true);
                                        currentTask = null;
                                        pendingItem = null;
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

    /**
     * The share item is forced into the toolbar when shareShown is true and removed otherwise. The
     * refresh item is kept only when needRefreshAction is set, and keeping it also starts any
     * spinner request parked by startRefreshProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareShown) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this,
                            ((LinearLayout) findViewById(R.id.contentAdLayout)));
    }

    /**
     * Cancels any lookup and drops the pending item and the service reference before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Refresh saves the list position, then asks for an expansion. The shuffle choices change the
     * mode but leave handled false, so the item is still passed to super. The repeat choices need
     * a playlist. Share builds text from the player's now-playing text plus a shareable URI when
     * prepared, else from the playlist's current item, else from the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            getAudioEventName();
            getActivityTitleForAnalytics();
            handled = true;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track,
                           Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                   audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.share:
            String shareText = "";
            if (audioService != null && audioService.isPrepared()) {
                String trackText = audioService.getNowPlayingText();
                if (trackText != null && trackText.length() > 0 &&
                        !trackText.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, new Object[] {trackText});
                }
                AudioItem audioItem =
                        audioService.getCurrentItem();
                if (audioItem != null && audioItem.hasShareableUri()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeTrack(playlist.getCurrentItem());
            }
            if (shareText.length() == 0) {
                shareText =
                        getString(R.string.listening_to, new Object[] {
                                      AppInfo.getName(this, appNameResId)});
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(share);
            handled = true;
            break;
        default:
            // no-op
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list row and playback position are stored on every pause, so restoreListScroll finds the
     * row after any return.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Dialog 2 copies the collected fields into its view, hiding empty sections. Dialog 3 starts
     * the lookup for pendingItem: live streams query listener statistics, other items read their
     * tags, from the asset file for assets and from the URI otherwise. Each callback clears
     * currentTask and either shows dialog 2 through showTrackInfoDialog or, when a cancel cleared
     * pendingItem, only removes the progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Each optional section has a heading, a divider line and a text view. All three are
            // set to GONE when the value is null or empty and to VISIBLE otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the track_has_no_title text instead of hiding the
                    // section.
                    titleView.setText((trackTitle != null && trackTitle.length() > 0) ? trackTitle : getString(R.string.track_has_no_title));
                }
                View trackInfoArtistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist == null || trackArtist.length() <= 0) {
                    if (trackInfoArtistHeader != null) {
                        trackInfoArtistHeader.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoArtistHeader != null) {
                        trackInfoArtistHeader.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoAlbumHeader = trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum == null || trackAlbum.length() <= 0) {
                    if (trackInfoAlbumHeader != null) {
                        trackInfoAlbumHeader.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoAlbumHeader != null) {
                        trackInfoAlbumHeader.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoYearHeader = trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear == null || trackYear.length() <= 0) {
                    if (trackInfoYearHeader != null) {
                        trackInfoYearHeader.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoYearHeader != null) {
                        trackInfoYearHeader.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoShoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast == null || trackShoutcast.length() <= 0) {
                    if (trackInfoShoutcastHeader != null) {
                        trackInfoShoutcastHeader.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoShoutcastHeader != null) {
                        trackInfoShoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoDescriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription == null || trackDescription.length() <= 0) {
                    if (trackInfoDescriptionHeader != null) {
                        trackInfoDescriptionHeader.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoDescriptionHeader != null) {
                        trackInfoDescriptionHeader.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the view is laid out with the new
                        // text, restoring the offset saved before recreation.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        case DIALOG_GETTING_TRACK_INFO:
            if (pendingItem != null) {
                final AudioItem audioItem = pendingItem;
                if (audioItem.type.isLiveStream()) {
                    // A stream whose last lookup gave null stats is not queried again; it shows
                    // empty statistics straight away.
                    if (differsFromLastBadHtml(audioItem.uri)) {
                        pendingItem = audioItem;
                        RemoteInfoTask2.Listener finishListener =
                            new RemoteInfoTask2.Listener() {
                                @Override
                                public final void onLoaded(ListenerStats stats) {
                                    currentTask = null;
                                    if (pendingItem == null) {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    } else if (stats == null) {
                                        lastBadHtml = audioItem.uri;
                                        showTrackInfoDialog(audioItem, ListenerStats.empty(), null);
                                    } else {
                                        lastBadHtml = null;
                                        showTrackInfoDialog(audioItem, stats, null);
                                    }
                                }

                                // A failure clears the bad mark and the pending item, then still
                                // shows the dialog with empty statistics.
                                public final void onTaskFailed(ListenerStats stats, Exception ex) {
                                    currentTask = null;
                                    lastBadHtml = null;
                                    pendingItem = null;
                                    if (ex != null) {
                                        ex.printStackTrace();
                                    }
                                    showTrackInfoDialog(audioItem, ListenerStats.empty(), null);
                                }
                            };
                        RemoteInfoTask2 task =
                                new RemoteInfoTask2(finishListener);
                        currentTask = task;
                        task.execute(new String[] {audioItem.uri});
                        return;
                    }
                    ListenerStats stats = ListenerStats.empty();
                    showTrackInfoDialog(audioItem, stats, null);
                    return;
                }
                pendingItem = audioItem;
                TrackInfoCallback listener =
                        new TrackInfoCallback() {
                            @Override
                            public final void onTrackInfo(TrackInfo result) {
                                currentTask = null;
                                if (pendingItem == null) {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                } else {
                                    showTrackInfoDialog(audioItem, null, result);
                                }
                            }

                            // Failures still open the dialog, which then shows only the item's
                            // title and description.
                            public final void onTaskFailed(TrackInfo result, Exception ex) {
                                currentTask = null;
                                pendingItem = null;
                                if (ex != null) {
                                    ex.printStackTrace();
                                }
                                showTrackInfoDialog(audioItem, null, null);
                            }
                        };
                String filePath;
                if (audioItem.isAsset()) {
                    AssetInfoTask task =
                            new AssetInfoTask(listener);
                    currentTask = task;
                    try {
                        String assetName =
                                audioItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // A non-empty playlist folder is prefixed to the asset name. Example:
                        // folder "sounds" and URI "intro.mp3" give "sounds/intro.mp3".
                        if (folder != null &&
                                !"".equals(folder)) {
                            assetName =
                                    folder + "/" + assetName;
                        }
                        filePath = assetName;
                        task.execute(new AssetFileDescriptor[] {
                                     getAssets().openFd(filePath)
                                     });
                    } catch (IOException ioex) {
                        // An asset that cannot be opened ends the lookup, and the dialog is shown
                        // without tags on the next handler turn.
                        ioex.printStackTrace();
                        currentTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    showTrackInfoDialog(audioItem, null, null);
                                }
                            });
                        }
                        return;
                    }
                    return;
                }
                TrackInfoTask task =
                        new AssetInfoTask(listener);
                currentTask = task;
                task.execute(new String[] {audioItem.uri});
                return;
            }
            // Without a pending item, for example after the lookup ended or was cancelled, the
            // progress dialog is removed on the next handler turn.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
                return;
            }
            return;
        default:
        }
    }

    /**
     * Checks the submenu entries matching the current stored modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleRootMenuItem =
                menu.findItem(R.id.shuffle_mode);
        if (shuffleRootMenuItem != null) {
            SubMenu shuffleSubmenu = shuffleRootMenuItem.getSubMenu();
            if (shuffleSubmenu != null) {
                MenuItem seqMenuItem =
                        shuffleSubmenu.findItem(
                            getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                            R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (seqMenuItem != null) {
                    seqMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatRootMenuItem =
                menu.findItem(R.id.repeat_mode);
        if (repeatRootMenuItem != null) {
            SubMenu repeatSubMenu = repeatRootMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                int repeatModeItemId;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    repeatModeItemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatModeItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatModeItemId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatModeItemId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem repeatMenuItem =
                        repeatSubMenu.findItem(repeatModeItemId);
                if (repeatMenuItem != null) {
                    repeatMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 come from setRingtoneWithPermission and map to ringtone types
        // 1, 2 and 4. grantResults can be empty when the request is interrupted, so its length is
        // checked before index 0.
        switch (requestCode) {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        // The pending request is cleared after every result, including codes passed to super, so a
        // stale track position is never reused.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that a non-configuration instance is being retained; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys must match those read in onCreate, including the exact "LastBad7Html" spelling. The
     * dialog scroll offset is read from the live view and written only while the dialog is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo",
                                   pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                                trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription",
                           trackDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                            startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                            playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START intent and binds the cache service, only when neither bound
     * nor pending, then registers the three local receivers and refreshes the playback UI. The
     * cache bind's result becomes cacheServiceBound, so onStop unbinds only what bindService
     * accepted.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.audioType =
                PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent playbackIntent =
                    new Intent("com.ixlerel.dev397790.app740100.audio.action.START",
                               null, this, AudioService.class);
            playbackIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            bindService(playbackIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (serviceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver =
                    new AudioServiceReceiver();
            if (serviceReceiver != null) {
                localBroadcastManager.registerReceiver(serviceReceiver,
                                                   intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                    new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver,
                                                   intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver =
                    new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver,
                                                   intentFilter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache task,
     * unbinds both services, stops blinking, unregisters the receivers and forgets the cached
     * title view and seek bar, so onStart can redo all of it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        // Unbinding happens when bound or while a bind is pending. bindingPending is reset so the
        // next onStart binds again.
        if (serviceBound || bindingPending) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        stopBlinking();
        if (serviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                        serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                        ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                        playlistReceiver);
            playlistReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * A swatch of -1 leaves the controls background as it is; the primary colour is applied either
     * way, where -1 again means derive it from the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int primary) {
        LinearLayout controlsLayout;
        if (swatch != -1) {
            toolbarColor = swatch;
            controlsLayout =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(primary);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Tells the two ringtone service broadcasts apart: error is true only for the ERROR action and
     * never together with ringtoneSet.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean ringtoneSet =
                    "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action);
            boolean error = !ringtoneSet &&
                            "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Handles the playlist manager's broadcasts. LOADED and EXPANDED install the manager's current
     * playlist with the stored modes, sync it to the service and redraw; LOADED also saves it and
     * refreshes playback, EXPANDED stops the spinner. NOT_LOADED triggers an expansion, ERROR
     * stops the spinner only for ERROR_EXPANDING, and PLAYLIST_SAVED matches no branch.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =
                    intent.getAction();
            boolean playerAlreadyPlaying;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist loadedPlaylist;
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: true when the service has no
                // playlist or holds the old one, in which case it is handed the new list below.
                playerAlreadyPlaying =
                        audioService != null &&
                        (audioService.getPlaylist() == null ||
                         audioService.getPlaylist().isSameAs(playlist));
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                loadedPlaylist = Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saving right after loading writes the list with the modes just applied.
                    savePlaylist();
                    if (playerAlreadyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null &&
                            isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused &&
                            blinkController != null) {
                        blinkController.start();
                    }
                }
            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports no loaded list, the playlist is expanded from the
                // resources instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                playerAlreadyPlaying =
                        audioService != null &&
                        (audioService.getPlaylist() == null ||
                         audioService.getPlaylist().isSameAs(playlist));
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                loadedPlaylist = Audioplayer_1589554306_bb8c9bfffa_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (playerAlreadyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshProgress();
            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589554306_bb8c9bfffa.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString =
                        intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
                if (statusString == null) {
                    return;
                }
                // A missing status is ignored; an unknown status name makes valueOf throw
                // IllegalArgumentException.
                switch (PlaylistStatus.valueOf(statusString)) {
                case ERROR_EXPANDING:
                    stopRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * onReceive has an empty body, so a broadcast delivered here has no effect.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to the player's local broadcasts, but only while the player holds this activity's
     * playlist. State changes update the title, buttons, seek bar and blinking and then redraw the
     * list; position changes move the seek bar; text changes set the title; errors show their
     * message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            RecyclerView.Adapter adapter;
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                        intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to name a PlaybackState constant; a null or
                // unknown name throws.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                    break;
                case Playing:
                    refreshPlaybackUi();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;
                case Paused:
                    updatePlayPauseButtons(false);
                    if (blinkController != null) {
                        blinkController.start();
                    }
                    break;
                case Stopped:
                    if (seekBar == null) {
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    // Stopping clears a real title to an empty string but leaves the no_track text
                    // in place.
                    if (statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                default:
                    // no-op
                }
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need a seek bar that was already looked up; between onStop and
                // the next refreshPlaybackUi they are dropped.
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                        "com.ixlerel.dev397790.app740100.extra.SEEK_POSITION",
                        0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED"
                       .equals(action)) {
                String nowPlayingText =
                        intent.getStringExtra(
                    "com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text while the player is stopped becomes
                // empty, unless the title already shows no_track, in which case the new text is
                // shown.
                String noTrack = "";
                if (nowPlayingText == null ||
                        nowPlayingText.length() == 0) {
                    nowPlayingText =
                            getString(R.string.no_track);
                } else if (audioService != null &&
                           audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null &&
                            !statusText.equals(
                                getString(R.string.no_track))) {
                        nowPlayingText = noTrack;
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
                String error =
                        intent.getStringExtra(
                    "com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the cache files and the player.
    final class CacheUpdateTask
            extends AsyncTask<Object, String, Boolean> {
        /**
         * Set by the cache connection before execute; the task reads every activity field it needs
         * through it.
         */
        Audioplayer_1589554306_bb8c9bfffa activity;

        @Override
        protected final void onCancelled() {}

        @Override
        protected final Boolean doInBackground(Object... params) {
            // Local copies keep the loop on one playlist and one player object even if the
            // activity's fields change meanwhile; the cache service is read through the activity
            // on each use.
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean updateRequired = false;
            // Without a playlist or a cache service there is nothing to check, and false keeps the
            // list from being redrawn.
            if (playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService audioCacheService = activity.audioCacheService;
                }
                return false;
            }
            // Read once per run, so a settings change made during a run applies from the next run.
            boolean cacheEnabled = CacheSettings.isAvailable();
            boolean autoDownloadEnabled = CacheSettings.canDownload();
            if (audioService != null) {
                boolean playerIsPlayingFromSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // When the player is on another playlist, items are matched against
                // AudioItem.empty() instead of the player's current item.
                AudioItem lastPlayedItem = playerIsPlayingFromSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = playlist.size();
                for (int i = 0; i < playlistSize &&
                        !isCancelled(); i++) {
                    AudioItem audioItem = playlist.getItem(i);
                    if (audioItem != null) {
                        String itemUri = audioItem.uri;
                        boolean itemIsLastPlayedAndPlaylistIsPlaying =
                                audioItem.matches(lastPlayedItem);
                        if (activity.audioCacheService.hasItem(itemUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUri);
                            // A cached flag survives only when caching is available and the named
                            // file exists under the cache path; otherwise the flag is cleared and
                            // the change counted.
                            if (cacheItem.cached) {
                                if (!(cacheEnabled && activity.audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getCachePathFor(
                                            cacheItem.fileName)).exists())) {
                                    activity.audioCacheService.setItemFlag(itemUri,
                                                                 false);
                                    updateRequired = true;
                                }
                            } else if (cacheItem.state ==
                                       CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && activity.audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getCachePathFor(
                                            cacheItem.fileName)).exists()) {
                                    activity.audioCacheService.setItemFlag(itemUri,
                                                                 true);
                                } else {
                                    activity.audioCacheService.setItemStatus(itemUri,
                                                                 CacheItem.CacheState.NONE);
                                }
                                updateRequired = true;
                            }
                            CacheItem.CacheState cacheItemState = cacheItem.state;
                            // Queued items start downloading only when automatic download is
                            // allowed and the item is downloadable and not live.
                            if (autoDownloadEnabled && cacheItemState ==
                                    CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.downloadAudio(audioItem.uri);
                                }
                            } else if ((cacheItemState == CacheItem.CacheState.PLAYING ||
                                    cacheItemState == CacheItem.CacheState.STREAMING) &&
                                    (!playerIsPlayingFromSamePlaylist ||
                                     !itemIsLastPlayedAndPlaylistIsPlaying)) {
                                activity.audioCacheService.setItemStatus(itemUri,
                                                             CacheItem.CacheState.STOPPED);
                                updateRequired = true;
                            }
                        }
                        // The player's current item in this playlist gets STREAMING or PLAYING
                        // while playing and PAUSED while paused; a stopped player leaves its state
                        // alone.
                        if (playerIsPlayingFromSamePlaylist &&
                                itemIsLastPlayedAndPlaylistIsPlaying) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(itemUri,
                                                                 CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemStatus(itemUri,
                                                                 CacheItem.CacheState.PLAYING);
                                }
                                updateRequired = true;
                            } else if (audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(itemUri,
                                                             CacheItem.CacheState.PAUSED);
                                updateRequired = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player only the cached flag and the DOWNLOADED state are checked, with
                // the same file test; valid entries and other states are skipped without counting
                // as a change.
                int playlistSize = playlist.size();
                for (int i = 0; i < playlistSize &&
                        !isCancelled(); i++) {
                    AudioItem audioItem = playlist.getItem(i);
                    if (audioItem != null) {
                        String itemUri = audioItem.uri;
                        if (activity.audioCacheService.hasItem(itemUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUri);
                            if (cacheItem.cached) {
                                if (cacheEnabled && activity.audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getCachePathFor(
                                            cacheItem.fileName)).exists()) {
                                    continue;
                                }
                                activity.audioCacheService.setItemFlag(itemUri,
                                                             false);
                            } else if (cacheItem.state ==
                                       CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && activity.audioCacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getCachePathFor(
                                            cacheItem.fileName)).exists()) {
                                    activity.audioCacheService.setItemFlag(itemUri,
                                                                 true);
                                } else {
                                    activity.audioCacheService.setItemStatus(itemUri,
                                                                 CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            updateRequired = true;
                        }
                    }
                }
            }
            return updateRequired;
        }

        @Override
        protected final void onPostExecute(Boolean updateRequired) {
            // Results of a cancelled run are ignored; otherwise the list is redrawn only when some
            // item changed.
            if (!isCancelled() &&
                    updateRequired &&
                    activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
