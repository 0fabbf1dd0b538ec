/*
 * Runs a music player screen. It shows a playlist in a RecyclerView, sends play, pause, seek,
 * skip, shuffle and repeat actions to a bound AudioService, and uses a bound AudioCacheService to
 * track downloads. onCreate builds the playlist from resource arrays, or asks the playlist manager
 * service to load it, and PlaylistManagerReceiver installs the result when the manager broadcasts
 * it. onStart binds both services and registers the local receivers; onStop saves the playlist,
 * unbinds the services and unregisters the receivers. AudioServiceReceiver keeps the seek bar,
 * times, title and play/pause buttons in step with playback, but only while the service plays this
 * screen's own playlist. Per-track context menu actions and CacheSyncTask handle sounds, sharing,
 * track info and cache upkeep.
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
 * The three interfaces route work here: PlaylistAdapter calls onTrackClick and
 * onCreateTrackContextMenu for rows, and the player buttons call onClick. Much of the state below
 * is shared between lifecycle callbacks, service connections and broadcast receivers, so most
 * methods re-check references for null before use.
 */
public class Audioplayer_1589551068_0aadb376d1 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * Text shown in the track info dialog (DIALOG_TRACK_INFO). setTrackInfo and the tag callback
     * fill these fields and onPrepareDialog reads them. onSaveInstanceState and onCreate carry
     * them across recreation, so a dialog rebuilt after rotation shows the same content without a
     * second lookup.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's ScrollView. Every new lookup result resets it to
     * 0. onSaveInstanceState reads it from the live view while the dialog shows, and a posted
     * scrollTo in onPrepareDialog applies it again.
     */
    int trackInfoScrollY;
    /**
     * Track whose info lookup is running. It is set from the context menu choice and cleared when
     * a result arrives or the progress dialog is cancelled. It is saved as a Parcelable, and a
     * recreated activity that finds it treats the info dialog as showing when it chooses the
     * playlist max age.
     */
    AudioItem pendingInfoItem;
    /**
     * Running lookup task, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it with interruption.
     */
    TrackInfoTask infoTask;
    /**
     * Uri of the last live stream whose stats lookup returned null. isNewBadHtml compares against
     * it so that stream is not queried again on the next request. The value is saved and restored
     * with instance state.
     */
    volatile String lastBadHtml;
    /**
     * Content view of the track info dialog. onCreateDialog inflates it, and onPrepareDialog and
     * onSaveInstanceState search it for the section views and the scroll view.
     */
    private View trackInfoView;
    /**
     * True while the info dialog should be on screen. It is set just before showDialog, cleared by
     * the OK button or by cancel, and persisted so the dialog state survives recreation.
     */
    boolean showingTrackInfo;

    /**
     * Playlist this screen shows and edits. onServiceConnected may replace it with the service's
     * own instance, and PlaylistManagerReceiver with the manager's loaded one, so code must not
     * keep an older reference to it.
     */
    private Playlist playlist;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * True after a fresh launch that did not come from the notification. Whichever of
     * onServiceConnected and refreshPlaylistView first has both a playlist and a bound service
     * acts on it and then sets it to false.
     */
    private boolean autoPlayOnStart;

    /**
     * -1 means unset, and onCreate takes the string resource of the app name.
     */
    int appNameResId = -1;

    /**
     * Bound player service, taken from the binder in onServiceConnected. It is null until then and
     * after onDestroy, so callers check it before use because clicks and broadcasts can arrive
     * before the binding completes.
     */
    private AudioService audioService;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop. playTrackAt binds
     * again when this is false.
     */
    private boolean serviceBound;
    /**
     * Bound cache service, set in cacheConnection and used for downloads, deletes, progress resets
     * and CacheSyncTask. cacheBound below stores the bindService result, so onStop unbinds only a
     * binding that actually succeeded.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private AudioCacheApi cacheRequest;

    /**
     * Each receiver is non-null exactly while it is registered with localBroadcastManager: onStart
     * creates and registers it, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Sound request waiting on a permission step. The code is 1 for ringtone, 2 for notification
     * and 3 for alarm, matching the context menu groups; pendingRequestType holds the track index.
     * A value of -1 in either field means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestType = -1;
    /**
     * One Toast reused by showToast, created on first use, so each message updates the same Toast
     * instead of creating another.
     */
    private Toast toast = null;

    /**
     * Tints for active and inactive control icons. applyToolbarTint replaces both, using the
     * toolbar theme or the palette swatch, and updateShuffleIcon and updateRepeatIcon apply them
     * per mode.
     */
    private int activeTint = -536870913;
    private int inactiveTint = -536870913;

    /**
     * True from bindService until onStop. onStart uses it with serviceBound to avoid a second bind
     * while a connection is still pending.
     */
    private boolean serviceBinding = false;

    /**
     * True when the resource track list has to be expanded by the playlist manager. It decides
     * whether onStop saves the playlist and whether onRestart reloads the ad, and it is kept in
     * instance state.
     */
    private boolean playlistExpandable;

    /**
     * Which per-track context menu entries are offered. onContextItemSelected checks the same
     * flags again before it acts.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Whether onCreateOptionsMenu keeps the share action, pinned as an icon, or removes it.
     */
    private boolean shareOptionEnabled = true;

    /**
     * Refresh item from the options menu, or null when the menu is not built or has no refresh
     * action. Its action view is expanded as a progress indicator while the manager loads or
     * expands.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when the playlist comes through the playlist manager, so onCreateOptionsMenu keeps the
     * refresh item; it is saved across recreation.
     */
    private boolean needRefreshAction;

    private TextView trackTitleView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, compared
     * with no_track before the title is overwritten, and saved so onCreate can show it again.
     */
    private String statusText;

    private int toolbarColor;

    /**
     * Phase of the paused-time blink. Each blinker tick shows or hides the current time label
     * according to this flag and then flips it.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Handler created with the activity on the main thread. Lookup results post to it so that
     * removeDialog and showDialog run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;

    private static boolean showDefault = true;
    /**
     * Static checker shared by all instances of this screen, used by isParentReachable with the
     * key material.
     */
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();
    /**
     * The track list. onCreate finds it, and later methods use it without a null check, so the
     * layout must contain R.id.recycler.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Display rotation recorded at the end of onCreate; it stays -1 when no display is found.
     */
    private int lastRotation = -1;

    /**
     * Set when the refresh spinner was requested before the options menu existed.
     * onCreateOptionsMenu shows the spinner then, and the flag is saved across recreation.
     */
    private boolean progressPending;

    /**
     * Track index requested by the AutoPlayTrack launch extra, or -1 for none. It is read only
     * when there is no saved state, so a rotation does not start the track again.
     */
    private int autoPlayTrack = -1;

    /**
     * Player type, read again from PodcastPreferences on every onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM;

    /**
     * Current cache sync run. A new one starts on each cache service connection, and onStop
     * cancels it.
     */
    private CacheSyncTask cacheTask;

    /**
     * Connection to AudioService. On connect it decides which playlist both sides use and then
     * performs any pending autoplay. Autoplay needs the playlist to be loaded already; if it is
     * not, refreshPlaylistView performs it once the playlist arrives.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is expected to be a ServiceBinder. The null checks on audioService below
            // cover a serviceRef that yields no service.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Redraws the controls now that audioService is set. Until this point refreshPlayerUi
            // showed the idle state.
            refreshPlayerUi();
            // A track of this list that is paused starts blinking again, because onStop stopped
            // the blink when the screen left.
            if (audioService != null && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startTimeBlink();
            }

            // If the service already holds a non-empty list, ours gives way to it when isSameAs
            // matches; if it does not match, the service keeps its own list. An empty or missing
            // service list is replaced with ours.
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // If the service has the same playlist, we prefer the service's one
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // The service's start index and autoplay flag are reset whenever it adopts
                        // a list here. Any playback that follows is started by an explicit play
                        // intent from playTrackAt.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        // Refresh adapter with the playlist
                        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no usable list, so it takes ours with the same reset of
                    // start index and autoplay.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the launch intent wins over plain autoplay. Both flags
                // are cleared so a later rebind does not start playback again. As in
                // refreshPlaylistView, playback starts only when the service is stopped, or paused
                // on a different list.
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so playback may start when the service is stopped, or
                // when it is paused on another list. Paused on this same list keeps the user's
                // pause, and playing on any list blocks autoplay.
                final boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // The icons reflect the saved preferences, falling back to the playlist or the service
            // when no preferences exist.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared here. audioService keeps its last reference and is set to
            // null in onDestroy.
            serviceBound = false;
        }

    };
    /**
     * Connection to AudioCacheService. On connect the shared cache file is selected, this screen's
     * own cache file is merged in and deleted, and only after that does CacheSyncTask start to
     * reconcile the entries.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1589551068_0aadb376d1_cache.dat");
            // A fresh task is created for each connection because an AsyncTask instance can be
            // executed only once. The activity reference must be set before execute, since
            // doInBackground reads its fields.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1589551068_0aadb376d1.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // audioCacheService and cacheBound are left as they are; onStop unbinds based on
            // cacheBound.
            cacheRequest = null;
        }

    };

    // Blinks the current time while playback is paused
    private BlinkController timeBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // Each tick toggles the time label. The tick schedule belongs to BlinkController,
            // which startTimeBlink starts and stopTimeBlink stops.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Builds the share text for one track: the title, then the non-empty artist, album and year
     * joined in parentheses, then the uri if hasShareableUri allows it. For example, title Song,
     * artist A, empty album and year 1999 give Song (A, 1999); with no artist and album B the
     * result is Song (B).
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                nowPlaying = title;
                // The uri follows the title after one space, and only when the item reports a
                // shareable uri.
                if (audioItem.hasShareableUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.uri;
                }
            } else {
                // Without a title, the raw uri becomes the text whether or not it is shareable.
                // With neither a title nor a uri the text stays empty, and the caller falls back
                // to the app name.
                final String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    nowPlaying = audioItem.uri;
                }
            }
        }
        // The result is wrapped in the listening_to format. An empty text stays empty, so callers
        // fall back to the app name.
        if (nowPlaying.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Adapter clicks with a negative position are ignored. A valid position starts that track at
     * once through playTrackAt.
     */
    @Override
    public void onTrackClick(final int itemIndex) {
        if (itemIndex < 0) {
            return;
        }
        playTrackAt(itemIndex);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * True only when the service is bound, this screen has a playlist, and isSameAs says the
     * service is playing it. Most control updates and both receivers depend on this test.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Each menu entry carries the track index as its item id and the action as its group id: 1
     * ringtone, 2 notification, 3 alarm, 4 share, 6 track info. onContextItemSelected reads both
     * back. An invalid index produces no entries at all.
     */
    @Override
    public void onCreateTrackContextMenu(final ContextMenu menu, final int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            final AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info); // 6 indicates track info
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, as reported by hasPhoneService.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Callers pass only ringtone,
     * notification or alarm; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        final int nameResId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameResId);
    }


    /**
     * Storage permission step before a sound is set. The request is stored first. If write access
     * is missing, a rationale dialog or a direct request follows, and onRequestPermissionsResult
     * finishes with the stored index. If access is already granted, the sound is set now and the
     * pending values are cleared.
     */
    private void requestSoundPermission(final int requestCode, final int itemIndex) {
        pendingRequestCode = requestCode;
        pendingRequestType = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code comes from the stored field, which
                                        // equals requestCode unless another request replaced it
                                        // while the dialog was open.
                                        ActivityCompat.requestPermissions(Audioplayer_1589551068_0aadb376d1.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Cancel, or any button other than OK, drops the pending
                                        // request.
                                        pendingRequestCode = -1;
                                        pendingRequestType = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRequestType = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Request codes 1 to 3 map to the three RingtoneManager types. Any other code sets
            // nothing but still clears the pending state.
            switch (requestCode) {
                case 1:
                    setTrackAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRequestType = -1;
        }
    }

    /** Clears the finished lookup, as showTrackInfo does first. */
    static void clearTrackInfoLookup(Audioplayer_1589551068_0aadb376d1 activity) {
        activity.infoTask = null;
        activity.pendingInfoItem = null;
    }

    /**
     * Sets the saved dialog scroll offset back to 0, as every new lookup result does before the
     * dialog is shown.
     */
    static void resetTrackInfoScroll(Audioplayer_1589551068_0aadb376d1 activity) {
        activity.trackInfoScrollY = 0;
    }

    /** Nothing to do: dialog 2 is filled by onPrepareDialog. */
    static void prepareTrackInfoDialog(Audioplayer_1589551068_0aadb376d1 activity) {
    }

    /**
     * Delivers a live-stream stats result. The pending lookup is cleared at once, and the dialog
     * work is posted to the handler so it runs on the main thread, whichever thread the listener
     * called from.
     */
    void showTrackInfo(final AudioItem audioItem, final ListenerStats stats) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next lookup
                    // builds a fresh one through onCreateDialog with its own cancel listener.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(audioItem, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from the playlist item and optional listener stats. Stats that are
     * null, or that are the very ListenerStats.empty() instance (compared by reference), give the
     * bare title and no stats text. Other stats add the song title after a blank line, plus five
     * lines giving status, listeners, peak, maximum and bitrate.
     */
    private void setTrackInfo(final AudioItem audioItem, final ListenerStats stats) {
        if (stats == null || stats == ListenerStats.empty()) {
            trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        } else {
            final String separator = System.getProperty("line.separator");
            // Example: item title Radio X and song title Tune give Radio X, an empty line, then
            // Tune. An empty song title leaves just Radio X.
            trackInfoTitle = (stats.getSongTitle().length() > 0) ? audioItem.title + separator + separator + stats.getSongTitle() : audioItem.title;
            final StringBuilder sb = new StringBuilder();
            // Any non-zero status counts as online.
            final int onlineResId = stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
            sb.append(getString(onlineResId)).append(separator);
            sb.append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)).append(separator);
            sb.append(getString(R.string.metadata_peak_listeners, stats.peakListeners)).append(separator);
            sb.append(getString(R.string.metadata_max_listeners, stats.maxListeners)).append(separator);
            sb.append(getString(R.string.metadata_bitrate, stats.bitrate));
            trackInfoShoutcast = sb.toString();
        }
        // The tag fields are blanked so values from an earlier track never show. The tag callback
        // may fill them in afterwards.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Tints the shuffle button. SHUFFLE uses activeTint on the current drawable; SEQUENTIAL and
     * any other mode put back the plain shuffle drawable and use inactiveTint. A missing button is
     * ignored.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            int color = activeTint;

            switch(shuffleMode) {
                case SHUFFLE:
                    color = activeTint;
                    break;

                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    color = inactiveTint;
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to our playlist and to the service's playlist, shuffling each when shuffle
     * is turned on. It then updates the icon, persists the choice and shows msg when it is
     * non-empty. Options menu callers pass null, so they get no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, final String msg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service copy is not shuffled again when hasSameOrder reports that it matches the
            // local list that was just shuffled.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && !(playlist != null && servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);

        // Save preference on shuffle
        final SharedPreferences prefs = getSettingsPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Stored under PREF_PLAYLIST_MODE as the enum name. readSavedShuffleMode turns it
                // back with valueOf, and commit writes synchronously on the calling thread.
                prefsEditor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared static checker whether the parent screen can be reached, using the key
        // material.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Tints the repeat button. ONE_TRACK shows the repeat-one icon, while ALL_TRACKS and OFF show
     * the plain repeat icon. ONE_TRACK and ALL_TRACKS end with activeTint and OFF with
     * inactiveTint through the final SRC_IN filter.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            int color;
            switch (repeatMode) {
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = activeTint;
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeTint;
                    break;
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveTint;
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The service is updated first, then our playlist, so both follow the new mode even when they
     * are different objects. The choice is persisted under PREF_REPEAT_MODE, and msg becomes a
     * toast when it is non-empty.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String msg) {
        // Set mode in audioService first
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        // Set mode on our playlist
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        // Save preference on repeat
        final SharedPreferences prefs = getSettingsPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREF_REPEAT_MODE, repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Both buttons share okButton, whose listener switches on which. Back or a tap outside the
     * dialog calls onCancel instead.
     */
    private void showConfirmDialog(final String msg, final DialogInterface.OnClickListener okButton,
                                   final DialogInterface.OnCancelListener onCancel) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okButton)
                .setNegativeButton(android.R.string.cancel, okButton)
                .setOnCancelListener(onCancel)
                .create();
        dialog.show();
    }

    /**
     * Write-settings step before a sound is set. The request is stored, and on OK the system page
     * for this package opens. The answer comes back through onActivityResult under
     * REQUEST_ID_WRITE_SETTINGS, where the storage step continues.
     */
    private void requestWriteSettingsAndSet(final int requestCode, final int itemIndex) {
        // Save pending action for later
        pendingRequestCode = requestCode;
        pendingRequestType = itemIndex;
        final String msg = getString(R.string.write_settings_permission_request);
        showConfirmDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent writeSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writeSettings.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                        startActivityForResult(writeSettings, REQUEST_ID_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingRequestType = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestType = -1;
            }
        });
    }

    /**
     * On return from the write settings page, a granted permission moves on to the storage step
     * with the stored code and index; a refusal drops the request. Every request code is also
     * passed to super.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case REQUEST_ID_WRITE_SETTINGS:
                // Returned from write settings page
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRequestType != -1) {
                        requestSoundPermission(pendingRequestCode, pendingRequestType);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRequestType = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Finishes a storage permission request. Codes 1 to 3 match the context menu groups and use
     * the stored track index; an empty or denied result sets nothing. The pending request is
     * cleared for every code, including codes handed to super.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingRequestType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingRequestType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingRequestType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingRequestType = -1;
    }

    /**
     * Once the base class signals a delayed ad load, the content ad is loaded into
     * contentAdLayout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Makes a newly loaded list the service's list while keeping the service on the same track. If
     * the service holds a list that differs from ours but isSameAs the loaded one, its current
     * track is located in the loaded list and the playback state is copied. A service list
     * matching neither returns early and keeps the service as it was.
     */
    private void expandLoadedPlaylist(final Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // Locate the service's current track in the loaded list
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when it points at the item the
                    // service reports as current. An index of -1 or a mismatch starts a search.
                    if (currentTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = loadedPlaylist.indexOf(currentTrack);
                            // If indexOf finds nothing, a lookup by uri is tried. A track whose
                            // uri is also gone leaves the index at -1.
                            if (currentTrackIndex == -1) {
                                // Fall back to looking up by url
                                currentTrackIndex = loadedPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // Move index if we located the target index
                    if (loadedPlaylist.isValidIndex(currentTrackIndex)) {
                        // An index that is still invalid leaves the loaded list's own current
                        // index unchanged.
                        loadedPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Set state from service
                loadedPlaylist.playbackState = audioService.getState();
            }
            // startIndex is reset whenever a list is handed to the service here, as in the other
            // places that set a list on the service.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Starts the paused blink of the current time label.
     */
    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Ends the blink and makes the label visible again, because the blink may have left it hidden.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for a bound cache service, a non-empty file name, and an existing file at the path
     * the service reports for that name.
     */
    private boolean hasCachedFile(final String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getCachePathFor(filename)).exists();
    }

    /**
     * Handles the player buttons. Play hands our playlist to the service and sends its play action
     * with the current index, or 0 without a playlist. Pause and stop send their actions whatever
     * list is playing. Prev and next go to the service only when it plays our list; otherwise they
     * move our own cursor and redraw.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    // The action string and target class come from the bound service, so the
                    // intent goes to the same service class.
                    final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(i);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When another list is playing, prev and next only move this playlist's cursor,
                // and the change shows after the list redraws.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE, and the toast names
                // the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast for each step.
                switch (getRepeatMode()) {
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

    /**
     * Runs a context menu action: the item id carries the track index and the group id the action.
     * Any group handled here returns true even when its preconditions fail and nothing happens. An
     * id of -1 or an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            boolean trackEvent = false;
            switch (item.getGroupId()) {
                case 1:
                    // Ringtones
                    if (ringtoneMenuEnabled) {
                        // Sound entries first need write access to Settings.System and then
                        // storage permission. Each step resumes the next with the same code and
                        // track index.
                        if (canWriteSettings()) {
                            requestSoundPermission(1, itemIndex);
                        } else {
                            requestWriteSettingsAndSet(1, itemIndex);
                        }
                    }
                    break;
                case 2:
                    // Notification sounds
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestSoundPermission(2, itemIndex);
                        } else {
                            requestWriteSettingsAndSet(2, itemIndex);
                        }
                    }
                    break;
                case 3:
                    // Alarm sounds
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestSoundPermission(3, itemIndex);
                        } else {
                            requestWriteSettingsAndSet(3, itemIndex);
                        }
                    }
                    break;
                case 4:
                    // Share
                    if (shareMenuEnabled) {
                        // The share text is built from the item. An empty text falls back to
                        // listening_to with the app name. A missing playlist or item shows an
                        // error toast instead of sharing.
                        String trackUrl = "";
                        final int errorResId;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                final String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    final String source = AppInfo.getName(Audioplayer_1589551068_0aadb376d1.this, appNameResId);
                                    trackUrl = getString(R.string.listening_to, source);
                                } else {
                                    trackUrl = nowPlaying;
                                }
                                errorResId = -1;
                            } else {
                                errorResId = R.string.error_could_not_get_selected_item;
                            }
                        } else {
                            errorResId = R.string.error_no_playlist;
                        }
                        if (errorResId != -1) {
                            Toast.makeText(Audioplayer_1589551068_0aadb376d1.this, errorResId, Toast.LENGTH_LONG).show();
                            trackUrl = null;
                        }
                        if (trackUrl != null) {
                            Intent shareMetadata = new Intent(Intent.ACTION_SEND);
                            shareMetadata.setType("text/plain");
                            shareMetadata.putExtra(Intent.EXTRA_TEXT, trackUrl);
                            startActivity(shareMetadata);
                        }
                    }
                    break;

                case 6: // track info
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(itemIndex);
                        if (null != trackItem) {
                            // The item is stored before showDialog because onPrepareDialog reads
                            // pendingInfoItem to start the lookup.
                            pendingInfoItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Download then play, for downloadable non-live items only. A play intent for
                // AudioService carries the index, playlist id, manager prefix, title and a pending
                // load intent for the playlist file. It is wrapped in a PendingIntent and handed
                // to the cache service together with the download request.
                case 11: // download and play the track
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(itemIndex);
                        if (null != trackItem) {
                            if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                                // Request codes come from IdGenerator so each PendingIntent is
                                // distinct. With a reused code and an equal intent, Android
                                // returns the earlier PendingIntent with its old extras.
                                final int code = IdGenerator.next();
                                final Playlist p = playlist;
                                final String title = trackItem.title;

                                final Intent i = new Intent(ACTION_PLAY, null, this, AudioService.class);
                                i.putExtra(EXTRA_TRACK_INDEX, itemIndex);
                                i.putExtra(EXTRA_PLAYER_TYPE, 0);
                                if (p != null) {
                                    i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                }
                                i.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Audioplayer_1589551068_0aadb376d1_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty())  {
                                    i.putExtra(EXTRA_TITLE, title);
                                }
                                final Intent loadIntent = Audioplayer_1589551068_0aadb376d1_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                                // The load intent gets its own generated request code for the same
                                // reason.
                                final PendingIntent pendingLoadIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                                i.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, pendingLoadIntent);
                                final PendingIntent pendingIntent = PendingIntent.getService(this, code, i, 0);
                                if (null != pendingIntent) {
                                    // A bound cache service takes the request directly. Otherwise
                                    // an ACTION_DOWNLOAD intent with autoplay set starts the
                                    // service, carrying the same PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(trackItem.uri, false, true, pendingIntent);
                                    } else {
                                        final Intent downloadIntent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra(EXTRA_FROM_URI, trackItem.uri);
                                        downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                                        downloadIntent.putExtra(EXTRA_AUTOPLAY_INTENT, pendingIntent);
                                        startService(downloadIntent);
                                    }
                                    trackEvent = true;
                                } else {
                                    Toast.makeText(Audioplayer_1589551068_0aadb376d1.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                // Pause and stop act only on the current track of the list the service is playing.
                // Any other track is ignored.
                case 16: // pause the track if it's the current one
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            final Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case 17: // stop the track if it's the current one
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);

                            final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;

                // Resets the play position. For the playing track the player seeks to 0 and the
                // stored progress is set to 0. For any other track only the stored progress is
                // reset, which needs the cache service. The list redraws only if something
                // changed.
                case 18: // reset the track's play position
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUri(itemIndex), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUri(itemIndex), 0);
                                changed = true;
                            }
                        }

                        if (changed) {
                            final RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
                            if (rvAdapter != null) {
                                rvAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Both play groups start the selected track and count as a tracked event.
                case 14:
                case 15:
                    // Play the track
                    playTrackAt(itemIndex);
                    trackEvent = true;
                    break;

                // Plain download without autoplay, for downloadable non-live items, through the
                // bound service or an ACTION_DOWNLOAD intent with autoplay false.
                case 12:
                    // Download the track
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(itemIndex);
                        if (null != trackItem) {
                            if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                                final Intent downloadIntent;
                                if (audioCacheService == null) {
                                    downloadIntent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra(EXTRA_FROM_URI, trackItem.uri);
                                    downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                                    startService(downloadIntent);
                                } else {
                                    audioCacheService.downloadAudio(trackItem.uri);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    // Cancel the download
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem trackItem = playlist.getItem(itemIndex);
                        if (null != trackItem) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                // Deleting the cached file goes through the bound service or, when it is not
                // bound, an ACTION_DELETE intent.
                case 19:
                    // Delete the downloaded file
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(itemIndex);
                        if (null != trackItem) {
                            final Intent deleteIntent;
                            if (audioCacheService == null) {
                                deleteIntent = new Intent(ACTION_DELETE, null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra(EXTRA_FROM_URI, trackItem.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.deleteCache(trackItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            if (trackEvent) {
                getEventName();
                getActivityTitleForAnalytics();
            }
            // Every group handled above reports the item as consumed.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589551068_0aadb376d1_activity_title);
    }

    /**
     * Builds the analytics event name, audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * True for a non-null uri that differs from the last stream whose stats lookup failed. A null
     * uri gives false.
     */
    private boolean isNewBadHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Builds the screen. It inflates the controls into their stub, wires the buttons and the list,
     * restores saved state and works out autoplay. It then gets the playlist, either built at once
     * from resource arrays or requested from the playlist manager, whose broadcast arrives later.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589551068_0aadb376d1_activity_title);

        // The stub is replaced by the music_controls layout. NO_ID leaves the inflated root's own
        // id in place, and a failed inflate hides the stub.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only when not already cached, and all controls route to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        final ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        final ImageButton iconShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (iconShuffle != null) {
            iconShuffle.setOnClickListener(this);
        }
        final ImageButton repeatIcon = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }

        // The list uses fixed-size items and a vertical LinearLayoutManager that
        // restoreScrollPosition and saveListState rely on.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set default app name resource
        if (appNameResId == -1) {
            // -1 means no app name resource was set, so AppInfo supplies the default one.
            appNameResId = AppInfo.getNameResId(this);
        }

        boolean savedShowingTrackInfo = false;

        // Restore saved state
        if (savedInstanceState != null) {
            // Track info dialog state
            showingTrackInfo = savedInstanceState.getBoolean(PREF_SHOWING_TRACK_INFO);
            // Restores the info dialog state, the failed-stream uri and any lookup that was
            // running when the activity was destroyed.
            savedShowingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(PREF_LAST_BAD7_HTML);
            pendingInfoItem = savedInstanceState.getParcelable(PREF_GETTING_TRACK_INFO);
            // A restored pending lookup counts as a showing dialog for the max-age choice below.
            if (pendingInfoItem != null) {
                savedShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(PREF_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(PREF_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(PREF_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(PREF_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(PREF_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(PREF_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(PREF_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(PREF_STATUS_TEXT);
            // The restored status text is shown right away, before the service reports anything.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(PREF_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(PREF_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PREF_PLAYLIST_IS_EXPANDABLE);

        }

        boolean autoPlay = false;
        boolean fromNotification = false;
        final Intent myIntent = getIntent();
        if (myIntent != null) {
            // The autoplay track is read only on a fresh launch; after recreation it stays -1.
            autoPlayTrack = savedInstanceState == null ? myIntent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1) : -1;
            fromNotification = myIntent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }

        // Autoplay applies only to a fresh launch that did not come from the notification.
        autoPlay = savedInstanceState == null && !fromNotification;
        autoPlayOnStart = autoPlay;

        // When the manager is idle, this call decides where the playlist comes from. When the
        // manager is already loading, its broadcast will deliver the list.
        if (!Audioplayer_1589551068_0aadb376d1_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589551068_0aadb376d1_track_types, R.array.Audioplayer_1589551068_0aadb376d1_track_files);
            if (playlistExpandable) {
                // Load the playlist through the playlist manager
                needRefreshAction = true;

                final long maxAgeMilliseconds;
                // A cached playlist may be at most 24 hours old, that is 24 x 60 x 60 x 1000 =
                // 86,400,000 ms. While the info dialog is showing or pending, the limit is 0.
                if (!showingTrackInfo && !savedShowingTrackInfo) {
                    maxAgeMilliseconds = 24 * 60 * 60 * 1000L; // 24 hours
                } else {
                    maxAgeMilliseconds = 0;
                }
                final Intent i = new Intent(ACTION_LOAD, null, this, Audioplayer_1589551068_0aadb376d1_PlaylistManager.class);
                i.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
                i.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliseconds);
                // ACTION_LOAD asks the manager for the saved file. It answers with
                // PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which leads to an expansion.
                startService(i);
            } else {
                // Not expandable, build the playlist from resources
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // A non-expandable list is built here from the four resource arrays, with the
                // current shuffle and repeat modes and this class as owner.
                builder.id = PLAYLIST_ID;
                builder.fromResources(this, R.array.Audioplayer_1589551068_0aadb376d1_track_files, R.array.Audioplayer_1589551068_0aadb376d1_track_titles, R.array.Audioplayer_1589551068_0aadb376d1_track_descriptions, R.array.Audioplayer_1589551068_0aadb376d1_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();

                // Shows the list now. The autoplay step inside waits for the service, so
                // onServiceConnected may perform it instead.
                refreshPlaylistView();
            }
        } else {
            // Playlist manager is running
            if (savedInstanceState == null) {
                // On a fresh launch the expandable flag is computed again; after recreation the
                // restored value is kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589551068_0aadb376d1_track_types, R.array.Audioplayer_1589551068_0aadb376d1_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the refresh spinner, or marks it pending
            // until the menu exists.
            if (Audioplayer_1589551068_0aadb376d1_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set up an ad
        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        // Remember screen rotation
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the rotation only when the window manager returns a display.
            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarTint to take its colours from the toolbar theme. A palette swatch
        // may call it again later with a real colour.
        applyToolbarTint(-1);
    }

    /**
     * Creates the two managed dialogs. The info dialog keeps its inflated view in trackInfoView
     * for onPrepareDialog to fill. Cancelling the progress dialog stops the running lookup and
     * removes the dialog, so the next request builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // A root of null is passed because the view becomes the AlertDialog's content.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                // Closing by OK or by cancel clears showingTrackInfo, so the
                                // dialog is not restored after rotation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling with no task running leaves pendingInfoItem set and the
                        // dialog still managed.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs on every showDialog. For the info dialog it fills each section from the trackInfo
     * fields and hides the heading, divider and text of any empty section. For the progress dialog
     * it starts the lookup that fits pendingInfoItem: listener stats for a live stream, tags from
     * an asset file descriptor, or tags from the uri.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless the dialog should be showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title falls back to the track_has_no_title string.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                // Artist, album, year, stats and description use the same pattern: all three views
                // are shown with the text, or all three are gone when the value is null or empty.
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        // Restore the saved scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out.
                            // Scrolling earlier would be limited by the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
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
            // A local copy, so the callbacks below keep the item even if the field is cleared in
            // the meantime.
            final AudioItem infoItem = pendingInfoItem;
            if (infoItem != null) {
                // Live streams get listener stats unless the same uri failed last time. In that
                // case the dialog opens at once with empty stats.
                if (infoItem.type.isLiveStream()) {
                    if (isNewBadHtml(infoItem.uri)) {
                        pendingInfoItem = infoItem;
                        final RemoteInfoTask2.Listener statsCallback = new RemoteInfoTask2.Listener() {
                            @Override
                            public void onLoaded(final ListenerStats stats) {
                                // A null result records the uri, so the next lookup for this
                                // stream skips the request. The dialog still opens with the
                                // playlist data.
                                if (stats == null) {
                                    lastBadHtml = infoItem.uri;
                                }
                                showTrackInfo(infoItem, stats);
                            }
                        };
                        final RemoteInfoTask2 shoutcastTask = new RemoteInfoTask2(statsCallback);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{infoItem.uri});
                        return;
                    }
                    // The empty stats instance makes setTrackInfo show only the title.
                    showTrackInfo(infoItem, ListenerStats.empty());
                    return;
                }
                pendingInfoItem = infoItem;
                // Tag results replace the title (when non-empty), artist, album and year after
                // setTrackInfo has reset them. A null result keeps the playlist title and
                // description.
                final TrackInfoCallback tagsCallback = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo taggedItem) {
                        infoTask = null;
                        pendingInfoItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        // Passing null stats clears the stats text, so no shoutcast section shows
                        // for tagged files.
                        setTrackInfo(infoItem, null);
                        if (taggedItem != null) {
                            if (taggedItem.title != null && taggedItem.title.length() > 0) {
                                trackInfoTitle = taggedItem.title;
                            }
                            trackInfoArtist = taggedItem.artist;
                            trackInfoAlbum = taggedItem.album;
                            trackInfoYear = taggedItem.year;
                        }
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };
                // Asset items are opened from the APK assets through a file descriptor.
                if (infoItem.isAsset()) {
                    final AssetInfoTask assetTask = new AssetInfoTask(tagsCallback);
                    infoTask = assetTask;
                    try {
                        final String url = infoItem.uri;
                        final String folder = playlist != null ? playlist.folder : null;
                        // The playlist folder, when set, prefixes the file: folder music and file
                        // a.mp3 give music/a.mp3. A null or empty folder uses the uri as it is.
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (final IOException e) {
                        // If the asset cannot be opened, the dialog still opens with the playlist
                        // data. The dialog work is posted to the handler, as in showTrackInfo.
                        e.printStackTrace();
                        infoTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    setTrackInfo(infoItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are not assets are read from their uri string.
                final AssetInfoTask urlTask = new AssetInfoTask(tagsCallback);
                infoTask = urlTask;
                urlTask.execute(new String[]{infoItem.uri});
                return;
            }
            // With no item to look up, the progress dialog is removed on a later pass of the main
            // loop.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * The time and title setters find their views on first use and skip a view that is missing
     * from the layout.
     */
    private void setCurrentTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even without a view, so it is still saved and compared later. onStop
     * and playTrackAt set trackTitleView to null to force a fresh lookup.
     */
    private void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Puts the seek bar at 0 and the current time label at 0:00.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Scrolls to the row saved by saveListState in the activity's private preferences
     * (getPreferences), not in PREFS_NAME. When nothing was saved it scrolls to row 0.
     */
    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's playback state name and current
     * index. It runs from onPause and before a manual refresh.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for
            // example with an empty list; 0 is stored instead.
            if (firstVisiblePos == -1) {
                firstVisiblePos = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt(PREF_LIST_INDEX, firstVisiblePos);
                    if (playlist != null) {
                        prefsEditor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
                        prefsEditor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Moves our cursor to the index. When the adapter has an item there and the service exists, it
     * hands the list over and sends a play intent with that index. If the connection is not up, it
     * also binds, and the UI refresh then happens in onServiceConnected.
     */
    private void playTrackAt(final int itemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(itemIndex) : null;
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            // Request service to play the selected item
            final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra(EXTRA_TRACK_INDEX, itemIndex);
            startService(i);

            // Cleared so the next title update looks the view up again.
            trackTitleView = null;
            // Binding with the play intent reconnects the player service; serviceBinding keeps
            // onStart from binding again.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    /**
     * Attaches or updates the adapter, restores the scroll position and runs any pending autoplay.
     * A launch track wins over plain autoplay, and playback starts only when the service is
     * stopped, or paused on another list. autoPlayOnStart is cleared only once both playlist and
     * service exist, so onServiceConnected can still act on it.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1589551068_0aadb376d1));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The row position is restored for each new or replaced playlist.
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayOnStart) {
                    return;
                }
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlayOnStart = false;
        }
    }

    /**
     * Expands the refresh item as a spinner, or records the request when the menu is not built
     * yet.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Collapses the spinner if there is one and drops any pending request.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Sets activeTint from primaryColor, or from the toolbar theme's primary text colour when it
     * is -1. It derives inactiveTint from that and paints the controls: play, pause, prev, next
     * and the time and title texts active, shuffle and repeat inactive. If the theme attribute is
     * missing, activeTint keeps its previous value.
     */
    private void applyToolbarTint(final int primaryColor) {
        int colorAbs = primaryColor;
        if (colorAbs == -1) {
            final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                colorAbs = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                activeTint = colorAbs;
            }
        } else {
            activeTint = colorAbs;
        }

        // inactiveTint starts equal to activeTint and is derived from the themed context only when
        // the toolbar theme resolves.
        inactiveTint = activeTint;
        final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveTint = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeTint);
        }

        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeTint);
        }
        TextView trackCurrentTime = (TextView) findViewById(R.id.time_current);
        if (trackCurrentTime != null) {
            trackCurrentTime.setTextColor(activeTint);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTotalTime = (TextView) findViewById(R.id.time_total);
        if (trackTotalTime != null) {
            trackTotalTime.setTextColor(activeTint);
        }
    }

    /**
     * Asks SetRingtoneService to install the track as the given sound type. The checks run in
     * order: external storage mounted, a playlist, a valid index, not a live stream, and telephony
     * for ringtones. Each failed check shows a long toast instead of starting the service.
     */
    private void setTrackAsSound(final int itemIndex, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem audioItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        final Toast toast = Toast.makeText(Audioplayer_1589551068_0aadb376d1.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    // Notification and alarm sounds need no telephony; only the ringtone type is
                    // refused without it.
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        final Toast toast = Toast.makeText(Audioplayer_1589551068_0aadb376d1.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    final Intent intent = new Intent(Audioplayer_1589551068_0aadb376d1.this, SetRingtoneService.class);
                    intent.putExtra(EXTRA_RINGTONE_AUDIO_ITEM, audioItem);
                    intent.putExtra(EXTRA_RINGTONE_AUDIO_FOLDER, playlist.folder);
                    intent.putExtra(EXTRA_RINGTONE_TYPE, type);
                    startService(intent);
                } else {
                    Toast.makeText(Audioplayer_1589551068_0aadb376d1.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1589551068_0aadb376d1.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            final Toast toast = Toast.makeText(Audioplayer_1589551068_0aadb376d1.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Preferences file holding the shuffle and repeat modes.
     */
    private SharedPreferences getSettingsPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Order of lookup: saved preference, then our playlist, then the service, and SEQUENTIAL last.
     * readSavedShuffleMode defaults to SEQUENTIAL whenever preferences exist, so the fallbacks run
     * only when the preferences object is null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
        if (shuffleMode == null) {
            // Not saved, get from our playlist or the service.
            // Default to SEQUENTIAL if neither is available.
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Same order for repeat, with OFF as the stored default and the last resort.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null) {
            // Not saved, get from our playlist or the service.
            // Default to OFF if neither is available.
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Returns null only when no preferences object is available.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = getSettingsPrefs();
        if (prefs != null) {
            final String modeName = prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored name is not a constant of the
            // enum.
            repeatMode = Playlist.RepeatMode.valueOf(modeName);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        final SharedPreferences prefs = getSettingsPrefs();
        if (prefs != null) {
            final String modeName = prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return shuffleMode;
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
     * Saves the list position and playlist state every time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * Cancels a running lookup and drops the service reference. The binding itself is released in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * True when Environment reports external storage as MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Before API 23 there is no runtime write-settings permission, so writing counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Follows AudioService broadcasts on the local broadcast manager.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this screen's playlist, so
            // another list's playback never changes these controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            // The state arrives as an enum name and is turned back into PlaybackState with
            // valueOf.
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                final String strState = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(strState);
                switch (state) {
                    // Paused shows the play button and starts the time blink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Blink the current time while paused
                        startTimeBlink();
                        break;
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    // Preparing shows the service's now-playing title and the pause button, and
                    // resets the bar and time for the new track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            // Reset seekbar position
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets the bar and buttons and blanks the title, unless it already
                    // reads no_track.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // Reset title
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redraw list
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                // Position broadcasts update the bar and label only after the seek bar has been
                // found.
                if (seekBar != null) {
                    final int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // An empty text shows no_track. A non-empty text is blanked while the service is
                // stopped, unless the title already reads no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    // Clear the text while stopped
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            } else if (BROADCAST_ERROR.equals(action)) {
                // An error message replaces the title; a broadcast without a message changes
                // nothing.
                final String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }

    }

    /**
     * Asks the playlist manager to save our playlist to PLAYLIST_FILENAME.
     */
    private void savePlaylist() {
        // Schedule save playlist operation
        final Intent i = new Intent(ACTION_SAVE, null, this,
                Audioplayer_1589551068_0aadb376d1_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        // The playlist goes to the manager through a static shared slot, so it is placed there
        // before the service is started.
        Audioplayer_1589551068_0aadb376d1_PlaylistManager.setSharedPlaylist(playlist);
        startService(i);
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Follows playlist manager broadcasts. Loaded and expanded lists replace ours, take the
     * current repeat and shuffle modes, are matched to the service and shown. Not-loaded starts an
     * expansion from resources, and an expansion error only hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Computed before the playlist is replaced, so it asks whether the service had no
                // list or our old one. If so, the service is moved to the new list below.
                boolean hasServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // The modes are read before the swap, because getRepeatMode and getShuffleMode may
                // fall back to the playlist being replaced.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1589551068_0aadb376d1_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    expandLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list is saved back at once. The expanded case below does not
                    // save, because expandPlaylist already sends EXTRA_SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (hasServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // The controls refresh for the new list, and a paused track of it starts
                    // blinking again.
                    refreshPlayerUi();
                    if (audioService != null && isPlayingCurrentPlaylist() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        startTimeBlink();
                    }
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // No saved list exists, so the list is expanded from the resource arrays.
                expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                boolean hasServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist expandedPlaylist = Audioplayer_1589551068_0aadb376d1_PlaylistManager.getSharedPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    expandLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (hasServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner is hidden even when the manager shares no list.
                hideRefreshAction();
            } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
            } else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
                final String strState = intent.getStringExtra(EXTRA_STATUS);
                if (strState != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant.
                    final PlaylistStatus errorStatus = PlaylistStatus.valueOf(strState);
                    switch (errorStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
        }

    }

    /**
     * Starts an expansion. The manager gets, through the shared slot, a fresh playlist with our
     * id, modes and owner, plus the four resource array ids and the file name, and is told to save
     * the result. The spinner shows until the EXPANDED or error broadcast.
     */
    private void expandPlaylist() {
        // Schedule an expand operation
        final Intent i = new Intent(ACTION_EXPAND, null, getApplicationContext(), Audioplayer_1589551068_0aadb376d1_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // The shared slot holds this built playlist until the manager reads it.
        Audioplayer_1589551068_0aadb376d1_PlaylistManager.setSharedPlaylist(builder.build());
        i.putExtra(EXTRA_FILES_RES_ID, R.array.Audioplayer_1589551068_0aadb376d1_track_files);
        i.putExtra(EXTRA_TITLES_RES_ID, R.array.Audioplayer_1589551068_0aadb376d1_track_titles);
        i.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1589551068_0aadb376d1_track_descriptions);
        i.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1589551068_0aadb376d1_track_types);
        i.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        i.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(i);
        showRefreshAction();
    }

    /**
     * Syncs the controls with the service. Without the service, or when another list plays, the
     * bar is disabled and set to 0 and the title reads no_track. Otherwise the bar is enabled and,
     * once the player is prepared, gets its range, position, times and title; the seek listener is
     * installed in both cases.
     */
    private void refreshPlayerUi() {
        // Refresh UI if found in layout
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The seek bar is looked up fresh on each call, and without it none of the controls
            // are touched.
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                // Audio is not playing. Disable and reset seek controls.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The bar's maximum is the track duration, so progress values are in the same
                // units as getCurrentPosition.
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // Set the title only if there's no status text yet
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getCurrentPosition();
                    // -1 from getCurrentPosition or getDuration shows 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    pos = audioService.getDuration();
                    if (pos != -1) {
                        setTotalTimeText(TimeFormatter.format(pos));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // Keep the progress updated while playing
                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater updates the bar again after 1000 ms.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Until the player is prepared, the bar is enabled at 0 and the time labels
                    // keep their text.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Only user drags seek, and only when our list is the one playing. While
                        // the service is bound the label follows the drag in either case.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                // Update the current time
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }
                });

                // The buttons follow the service's isPlaying, which updatePlayPauseButtons further
                // limits to our own list.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playback is on and the service plays
     * our list, play otherwise.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean reallyPlay = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (reallyPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (reallyPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expandable playlists reload the ad when the screen comes back after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    /**
     * Binds the player and cache services unless a player binding already exists or is pending,
     * registers the three local receivers, and redraws the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackSource = PodcastPreferences.getPlayerType(this);

        // The player type is passed as 0 in the start intent.
        if (!serviceBound && !serviceBinding) {
            // Bind player service
            serviceBinding = true;
            Intent i = new Intent(ACTION_START, null, this, AudioService.class);
            i.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            // cacheBound takes the bindService result, so onStop does not unbind a binding that
            // failed.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when the last onStop released it, so
        // repeated starts do not register twice.
        if (audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(BROADCAST_STATE_CHANGED);
            intentFilter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate a new audio service receiver
            audioServiceReceiver = new AudioServiceReceiver();
            // Register the broadcast receiver with the intent values to be matched
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(BROADCAST_RINGTONE_SET);
            intentFilter.addAction(BROADCAST_RINGTONE_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate a new ringtone receiver
            ringtoneReceiver = new SetRingtoneReceiver();
            // Register the broadcast receiver with the intent values to be matched
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            intentFilter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intentFilter.addAction(BROADCAST_PLAYLIST_SAVED);
            intentFilter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            intentFilter.addAction(BROADCAST_PLAYLIST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate a new playlist receiver
            playlistReceiver = new PlaylistManagerReceiver();
            // Register the broadcast receiver with the intent values to be matched
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        refreshPlayerUi();
    }

    /**
     * Undoes onStart: saves the playlist for expandable lists, cancels the sync task, unbinds both
     * services, stops the blink, unregisters the receivers and forgets cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Skipped while the manager is saving or expanding.
            if (!Audioplayer_1589551068_0aadb376d1_PlaylistManager.isSaving(this)) {
                // Save our playlist
                savePlaylist();
            }
        }

        // The running sync is cancelled with interruption and its reference dropped; the next
        // cache connection starts a new one.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || serviceBinding) {
            // The binding flags are reset whenever a bind was made, connected or still pending.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // Only a binding that bindService reported as made is released.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        stopTimeBlink();

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached title and seek bar views are dropped so they are looked up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    /**
     * Marks that state is being retained across a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the lookup, the dialog fields, the spinner flags and the status text so onCreate can
     * restore them.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable(PREF_GETTING_TRACK_INFO, pendingInfoItem);
        }
        outState.putString(PREF_LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(PREF_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view and saved only while the dialog shows.
        // Otherwise no value is written, and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(PREF_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(PREF_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(PREF_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(PREF_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(PREF_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(PREF_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(PREF_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(PREF_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(PREF_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PREF_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(PREF_STATUS_TEXT, statusText);
    }

    /**
     * Toolbar actions: stop, refresh, share, go to current track, and the shuffle and repeat radio
     * items. The shuffle items leave handled false, so super also receives them. The repeat items
     * count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop is sent only with a bound service but is reported as handled either way.
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            }

            // The list position is saved before the expansion replaces the playlist, so
            // restoreScrollPosition returns to it.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            // Sharing uses the service's now-playing title and shareable uri while a track is
            // prepared; otherwise it uses our current item.
            case R.id.share: {
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    // Retrieve text from the service's now playing title
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }
                    // Append the url to shared text.
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.hasShareableUri()) {
                        String url = currentTrack.uri;
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += url;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Audio is not playing, get now playing text from the playlist.
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }

                // With no usable text the share falls back to listening_to with the app name.
                if (nowPlaying.length() == 0) {
                    final String source = AppInfo.getName(Audioplayer_1589551068_0aadb376d1.this, appNameResId);
                    nowPlaying = getString(R.string.listening_to, source);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            // This action only reports that there is no current track.
            case R.id.goto_current_track: {
                Toast.makeText(Audioplayer_1589551068_0aadb376d1.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // Radio choices from the submenu update the mode without a toast.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Repeat choices need a playlist; without one they pass to super.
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
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the options menu and pins share as an always-visible icon or removes it. The
     * refresh item is kept only when the playlist comes from the manager, and a spinner request
     * made before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOptionEnabled) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is captured here, so showRefreshAction can work from this point on.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Builds through the base class's overload that takes the inflater and the menu.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the shuffle and repeat radio items that match the current modes. A missing submenu or
     * item is skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Set shuffle mode
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final int menuId;
                // Any mode other than SEQUENTIAL checks the on item.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    menuId = R.id.shuffle_mode_off;
                } else {
                    menuId = R.id.shuffle_mode_on;
                }
                item = subMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Set repeat mode
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final int menuId;
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF and any unlisted mode check the off item.
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        menuId = R.id.repeat_mode_off;
                }
                item = subMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_RINGTONE_SET.equals(action)) {
            } else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    /**
     * A background of -1 means the swatch gives no colour, so only the foreground tint is applied.
     * Otherwise the controls bar takes the toolbar background.
     */
    @Override
    protected void onToolbarSwatchReady(final int backgroundColor, final int foregroundColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTint(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Preferences file name for the shuffle and repeat modes.
     */
    private final static String PREFS_NAME = "com.ixlerel.dev397790.app740100.AudioActivity";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Managed dialog ids used with showDialog and removeDialog.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the write settings page, kept apart from the permission codes 1 to 3.
     */
    private final static int REQUEST_ID_WRITE_SETTINGS = 50;

    /**
     * Id and save file of this screen's playlist, used when it is built and when the playlist
     * manager is asked to load or save it.
     */
    private final static String PLAYLIST_ID = "Audioplayer_1589551068_0aadb376d1/playlist_15";
    private final static String PLAYLIST_FILENAME = "Audioplayer_1589551068_0aadb376d1_playlist.json";

    /**
     * Launch intent extras: a track to autoplay and a flag for launches from the notification.
     */
    private final static String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private final static String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /**
     * Service actions; each must equal the action the receiving service checks for.
     */
    private final static String ACTION_PLAY = "com.ixlerel.dev397790.app740100.audio.action.PLAY";
    private final static String ACTION_START = "com.ixlerel.dev397790.app740100.audio.action.START";
    private final static String ACTION_DOWNLOAD = "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD";
    private final static String ACTION_DELETE = "com.ixlerel.dev397790.app740100.AudioCache.action.DELETE";
    private final static String ACTION_LOAD = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.LOAD";
    private final static String ACTION_SAVE = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.SAVE";
    private final static String ACTION_EXPAND = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.action.EXPAND";

    /**
     * Intent extra keys shared with the player and cache services.
     */
    private final static String EXTRA_TRACK_INDEX = "com.ixlerel.dev397790.app740100.extra.TRACK_INDEX";
    private final static String EXTRA_PLAYER_TYPE = "com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE";
    private final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID";
    private final static String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX";
    private final static String EXTRA_TITLE = "com.ixlerel.dev397790.app740100.extra.TITLE";
    private final static String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT";
    private final static String EXTRA_FROM_URI = "com.ixlerel.dev397790.app740100.extra.FROM_URI";
    private final static String EXTRA_AUTOPLAY = "com.ixlerel.dev397790.app740100.extra.AUTOPLAY";
    private final static String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT";
    private final static String EXTRA_STATE = "com.ixlerel.dev397790.app740100.extra.STATE";
    private final static String EXTRA_SEEK_POSITION = "com.ixlerel.dev397790.app740100.extra.SEEK_POSITION";
    private final static String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT";
    private final static String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE";

    /**
     * Extra keys sent to the playlist manager.
     */
    private final static String EXTRA_STATUS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS";
    private final static String EXTRA_FILENAME = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Extras read by SetRingtoneService.
     */
    private final static String EXTRA_RINGTONE_AUDIO_ITEM = "com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM";
    private final static String EXTRA_RINGTONE_AUDIO_FOLDER = "com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER";
    private final static String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Player broadcasts handled by AudioServiceReceiver.
     */
    private final static String BROADCAST_STATE_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED";
    private final static String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private final static String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED";
    private final static String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED";
    private final static String BROADCAST_ERROR = "com.ixlerel.dev397790.app740100.broadcast.ERROR";

    /**
     * Broadcasts from SetRingtoneService that SetRingtoneReceiver listens for.
     */
    private final static String BROADCAST_RINGTONE_SET = "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET";
    private final static String BROADCAST_RINGTONE_ERROR = "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR";

    /**
     * Playlist manager broadcasts handled by PlaylistManagerReceiver.
     */
    private final static String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev397790.app740100.Audioplayer_1589551068_0aadb376d1.PlaylistManager.broadcast.ERROR";

    /**
     * Preference keys: the list index in the activity's own preferences, the modes in PREFS_NAME,
     * and the player state and current track written by saveListState.
     */
    private final static String PREF_LIST_INDEX = "listIndex";
    private final static String PREF_REPEAT_MODE = "REPEAT_MODE";
    private final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    private final static String PREF_PLAYER_STATE = "playerState";

    private final static String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Instance state keys written by onSaveInstanceState and read in onCreate.
     */
    private final static String PREF_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private final static String PREF_NEED_REFRESH_ACTION = "NeedRefreshAction";

    private final static String PREF_LAST_BAD7_HTML = "LastBad7Html";
    private final static String PREF_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String PREF_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private final static String PREF_TRACK_INFO_TITLE = "TrackInfoTitle";
    private final static String PREF_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final static String PREF_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final static String PREF_TRACK_INFO_YEAR = "TrackInfoYear";
    private final static String PREF_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String PREF_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private final static String PREF_STATUS_TEXT = "StatusText";

    private final static String PREF_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private final static String PREF_GETTING_TRACK_INFO = "GettingTrackInfo";

    /**
     * Layout the base class installs for this screen.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Updates the bar and label from the player and posts itself again after 1000 ms while
     * playing. The loop ends once playback stops or the service or seek bar reference is null;
     * onStop sets seekBar to null.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                final int current = audioService.getCurrentPosition();
                if (current != -1) {
                    seekBar.setProgress(current);
                    setCurrentTimeText(TimeFormatter.format(current));
                } else {
                    seekBar.setProgress(current);
                    setCurrentTimeText("0:00");
                }
                // The next update is scheduled only while the service reports playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Reconciles cache entries with the player and the storage off the main thread. activity must
     * be set before execute, because doInBackground reads its fields directly. onPostExecute
     * redraws the list when any entry changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589551068_0aadb376d1 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The playlist and service are read once at the start, so later swaps on the activity
            // do not affect this run.
            final Playlist currentPlaylist = activity.playlist;
            final AudioService audioService = activity.audioService;
            boolean hasChanges = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                final boolean storageAvailable = CacheSettings.isAvailable();
                final boolean autoDownload = CacheSettings.canDownload();
                // With a player, stale play states are cleaned up too, and the current track's
                // entry follows the player.
                if (audioService != null) {
                    final boolean isPlayingThisPlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                    // When the service plays another list, items are matched against
                    // AudioItem.empty().
                    final AudioItem currentTrack = isPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    final int itemCount = currentPlaylist.size();
                    // The loop checks isCancelled on each pass, so onStop ends it between items.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String urlString = item.uri;
                            final boolean isCurrentItem = item.matches(currentTrack);
                            if (activity.audioCacheService.hasItem(urlString)) {
                                final CacheItem cacheItem = activity.audioCacheService.getCacheItem(urlString);
                                // A "keep" entry loses its flag unless storageAvailable is set and the
                                // file still exists.
                                if (cacheItem.cached) {
                                    // 'Always keep' items need their file
                                    if (!(storageAvailable && activity.hasCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(urlString, false);
                                        hasChanges = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(urlString, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(urlString, CacheItem.CacheState.NONE);
                                    }
                                    hasChanges = true;
                                }
                                final CacheItem.CacheState cacheItemState = cacheItem.state;
                                // Queued entries are downloaded only when CacheSettings allows
                                // downloading and the item is downloadable and not a live stream.
                                if (autoDownload && cacheItemState == CacheItem.CacheState.QUEUED) {
                                    // Download queued items. Do only for non-live tracks.
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadAudio(item.uri);
                                    }
                                } else if ((cacheItemState == CacheItem.CacheState.PLAYING || cacheItemState == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingThisPlaylist || !isCurrentItem)) {
                                    // An entry still marked playing or streaming that is not the
                                    // current track of this playing list is set to STOPPED.
                                    activity.audioCacheService.setItemStatus(urlString, CacheItem.CacheState.STOPPED);
                                    hasChanges = true;
                                }
                            }
                            // The current track's entry mirrors the player: STREAMING or PLAYING
                            // while playing, depending on isStreaming, and PAUSED while paused.
                            if (isPlayingThisPlaylist && isCurrentItem) {
                                // Match the cache state to the player state
                                final CacheItem.CacheState playingState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        playingState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playingState = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (audioService.isPaused()) {
                                    playingState = CacheItem.CacheState.PAUSED;
                                } else {
                                    // Any other player state leaves the entry as it is and adds no
                                    // change.
                                    continue;
                                }
                                activity.audioCacheService.setItemStatus(urlString, playingState);
                                hasChanges = true;
                            }
                        }
                    }
                } else {
                    // Without the player, only check 'always keep' and file existence
                    final int itemCount = currentPlaylist.size();
                    // Without the player, only keep flags and downloaded files are checked.
                    // Unchanged entries continue without setting hasChanges.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String urlString = item.uri;
                            if (activity.audioCacheService.hasItem(urlString)) {
                                final CacheItem cacheItem = activity.audioCacheService.getCacheItem(urlString);
                                if (cacheItem.cached) {
                                    // A kept entry whose file is present needs no change.
                                    if (storageAvailable && activity.hasCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(urlString, false);
                                } else {
                                    // Entries that are neither kept nor downloaded are left alone.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(urlString, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(urlString, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasChanges = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // The flag is boxed to a Boolean for onPostExecute.
            return hasChanges;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws only for a run that finished without being cancelled and changed at least one
         * entry.
         */
        @Override
        protected final void onPostExecute(final Object value) {
            final Boolean result = (Boolean) value;
            // The recyclerView check covers an activity whose view is no longer set up.
            if (!isCancelled() && result && activity.recyclerView != null) {
                // Refresh view
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
