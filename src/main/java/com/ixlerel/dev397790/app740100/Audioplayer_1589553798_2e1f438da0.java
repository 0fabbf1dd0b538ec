/*
 * Shows one audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and can set a track as a ringtone, notification or alarm sound. Playback goes through
 * a bound AudioService and downloads through a bound AudioCacheService. Both share the playlist
 * field with this activity, and local broadcasts from the services keep the screen in step.
 * onCreate either builds a fixed playlist from resource arrays or asks the PlaylistManager service
 * to load or expand a saved one; the result comes back as a broadcast. onStart binds both services
 * and registers the receivers, onServiceConnected reconciles the playlist with the service and
 * starts any pending auto-play, and onStop undoes the binding and registration. Track info is
 * looked up in the background behind a progress dialog and then shown in a managed dialog whose
 * contents survive recreation through the saved instance state.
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

import com.ixlerel.dev397790.app740100.Playlist.AdvanceReason;
import com.ixlerel.dev397790.app740100.Playlist.RepeatMode;
import com.ixlerel.dev397790.app740100.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the transport and indicator buttons, as the row-click listener
 * and as the row context-menu builder for PlaylistAdapter, so one object receives every user
 * action on the screen.
 */
public class Audioplayer_1589553798_2e1f438da0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {
    /**
     * Managed-dialog ids passed to showDialog, removeDialog, onCreateDialog and onPrepareDialog;
     * the two values must stay distinct.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Indeterminate spinner shown while track metadata is fetched; onPrepareDialog starts the
     * lookup each time this dialog is shown.
     */
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    private static boolean isEnabled = true;
    /**
     * Static, so every instance of this activity shares one reachability checker;
     * isParentReachable queries it with the "material" key.
     */
    private static ParentReachability parentReachability = new ParentReachability();

    /**
     * Saved under "StatusText" in onSaveInstanceState and put back on the title view in onCreate,
     * so a rotation keeps the last title or error text.
     */
    private String statusText; // track name while playing or error message while stopped

    /**
     * -1 means not looked up yet; onCreate fills it from AppInfo, and the share actions use it to
     * name the app when there is no track text.
     */
    int appNameResId = -1;
    private int toolbarColor;
    /**
     * Holds a set-sound request (1 ringtone, 2 notification, 3 alarm) while a permission dialog or
     * the write-settings screen is open; -1 means nothing is pending, and every outcome resets it.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist row for the pending set-sound request, paired with pendingRequestCode and reset to
     * -1 together with it.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is created lazily and reused, so quick repeated toggles replace the text on
     * screen instead of queuing new toasts.
     */
    private Toast toast = null;

    /**
     * ARGB defaults used until applyColors replaces them from the toolbar theme or palette.
     */
    private int textColor = 0xDFFFFFFF;
    /**
     * Dimmed colour for indicators in their off state; applyColors derives it from textColor.
     */
    private int indicatorColor = 0xDFFFFFFF;

    /**
     * Set when the audio service connects and cleared in onDestroy; nearly every playback path
     * checks it for null first.
     */
    private AudioService audioService;
    /**
     * True only between onServiceConnected and unbind or disconnect.
     */
    private boolean serviceBound = false;
    /**
     * True from bindService until onStop, so onStart does not bind twice and onStop still unbinds
     * a binding that never completed.
     */
    private boolean bindPending = false;
    /**
     * Set when the cache service connects; the download menu actions fall back to starting the
     * service with an intent while it is null.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheApi cacheSession;
    /**
     * Created when the cache service connects and cancelled in onStop, so at most one sync pass
     * runs per start.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * The four show* flags gate the matching context-menu entries and the handlers in
     * onContextItemSelected.
     */
    private boolean showRingtone = true;
    private boolean showNotification = true;
    private boolean showAlarm = true;
    private boolean showShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareAction = true;

    /**
     * Phase of the paused-time blink; each tick flips it after applying it.
     */
    private boolean blinkOn = false;
    /**
     * Created on the activity's thread, so it runs posted dialog work on the UI thread even when a
     * background task calls back.
     */
    private final Handler handler = new Handler();

    /**
     * Local broadcast bus through which the audio, ringtone and playlist-manager services report
     * to this screen.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The three receivers are registered in onStart and unregistered and nulled in onStop; null
     * means not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Rotation captured in onCreate; -1 means the display could not be read.
     */
    private int displayRotation = -1;

    /**
     * Track index requested by the launching intent's "AutoPlayTrack" extra, read only on a fresh
     * create; -1 means none, and it is consumed once auto-play has been tried.
     */
    private int autoPlayTrack = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action item, present only when needRefreshAction is true; null before the menu
     * exists or once it has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers that the refresh spinner should run although the menu item did not exist yet;
     * onCreateOptionsMenu applies it.
     */
    private boolean pendingRefreshSpin;
    /**
     * True for expandable playlists, which get a refresh action in the options menu.
     */
    private boolean needRefreshAction;

    /**
     * The playlist this screen shows; it may be replaced by the service's instance or by one the
     * PlaylistManager loaded.
     */
    private Playlist playlist;
    /**
     * True when the track resources describe a playlist that has to be expanded by the
     * PlaylistManager instead of being built directly.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch that did not come from a notification; cleared once the first
     * auto-play attempt has been made.
     */
    private boolean autoPlay;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;

    /**
     * Play and pause occupy the same spot; updateControls shows exactly one of the two.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Looked up again by updateSeekBar on every call and nulled in onStop, so code that runs later
     * must check it for null.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    /**
     * Content view of the track info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info text, saved across recreation and reapplied after
     * layout.
     */
    int trackInfoScrollY;
    /**
     * True while the track info dialog is open; saved, so a recreated activity reopens the dialog.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; non-null while the progress dialog is up, and saved as a
     * Parcelable so a recreated activity restarts the lookup.
     */
    AudioItem gettingTrackItem;
    /**
     * Running metadata lookup, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the last live stream whose info lookup reported an error; written from a task
     * callback and read on the UI thread.
     */
    volatile String lastBadHtml;

    /**
     * Connection to AudioService that adopts or hands over the playlist and then runs any pending
     * auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            // The service instance comes out of the binder's reference; later code tests
            // audioService for null before using it.
            audioService = (AudioService) sb.serviceRef.get();
            serviceBound = true;

            // Runs first so the seek bar, time and title reflect the service before any auto-play
            // changes its state.
            updateSeekBar();

            if (audioService != null && isPlayingThisPlaylist()) {
                // A paused track blinks its time readout.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            // Playlist reconciliation needs both sides; without a local playlist yet,
            // PlaylistManagerReceiver does this later.
            if (playlist != null && audioService != null) {
                Playlist svPlaylist = audioService.getPlaylist();
                if (svPlaylist == null || svPlaylist.size() == 0) {
                    // service has no playlist yet
                    audioService.setPlaylist(playlist);
                    // Resetting startIndex and turning off service auto-play keeps the service
                    // from starting on its own with the list it was just given.
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);

                }
                else if (playlist.isSameAs(svPlaylist)) {
                    // same playlist, update service playlist track details
                    playlist = svPlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the same instance so the rows redraw from the
                        // service's copy.
                        adapter.setPlaylist(svPlaylist);
                    }
                }
                // As in updateList, auto-play starts only when the service is stopped, or paused on
                // another list; playTrackAt then hands our playlist to the service.
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Example: the service is paused on this same playlist, so canAutoPlay is false
                // and the user's paused track is left alone; when it is paused on another
                // playlist, auto-play takes over.
                boolean canAutoPlay = (audioService.isStopped()) || (audioService.isPaused() && !isSamePlaylist);
                // A specific track from the launch intent wins over plain auto-play; both flags
                // are cleared even when playback was not started, so the attempt happens once.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlay = false;
                }
                else if (autoPlay) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlay = false;
                }
            }
            // Shuffle and repeat icons are refreshed last, because the service may now provide the
            // mode.
            updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService that prepares the cache store and then starts a background
     * sync of cache records.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;
            cacheService = (AudioCacheService) sb.serviceRef.get();
            cacheBound = true;
            // Selects the shared cache file first, then hands mergeAndDeleteCache this activity's
            // own cache file name, so later lookups see one store.
            cacheService.switchCache("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1589553798_2e1f438da0_cache.dat");
            // The sync task starts only here, because it reads cacheService and would do nothing
            // without it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1589553798_2e1f438da0.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing cacheSession with the flag means nothing keeps using a session from a
            // disconnected service.
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Each tick shows or hides the current-time readout; stopBlink stops the timer and forces the
     * readout visible again.
     */
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // The view may not be looked up yet, in which case the tick changes nothing, including
            // the phase.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Polls the service once a second while audio plays and reschedules itself; once the service
     * is not playing, no further tick is posted and the loop ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when no position is known, and the readout
                    // then shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String pos = TimeFormatter.format(position);
                        setCurrentTime(pos);
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posting on the seek bar ties the loop to that view; both this runnable
                        // and updateSeekBar start it.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Runs a ringtone, notification or alarm request once the write-storage permission is known.
     * With permission it maps type to the RingtoneManager constant and starts at once; without it,
     * it asks, showing a rationale dialog first when Android advises one. Example: type 2 with
     * permission already granted calls startSetSound(trackIndex, TYPE_NOTIFICATION) and clears the
     * pending pair.
     */
    private void requestSetSound(int type, int trackIndex) {

        // Stored before any dialog, because the permission callbacks run later and read these
        // fields instead of the arguments.
        pendingRequestCode = type;
        //type: 1 = ringtone, 2 = notification, 3 = alarm
        pendingTrackIndex = trackIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Android advises a rationale after an earlier denial; the system prompt then follows
            // only if the user presses OK.
            if (shouldShowRationale) {
                // show UI explaining why I need to write the file

                String message = getString(R.string.file_save_permission_request);

                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestCode is used instead of type because the listener
                                // runs after this method has returned; the value doubles as the
                                // request code matched in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Audioplayer_1589553798_2e1f438da0.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel, or any other button, drops the pending request so a
                                // later permission result cannot act on it.
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Back or an outside tap drops the request as well.
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            }
            else {
                // The request code is the sound type, 1 to 3, which onRequestPermissionsResult
                // turns back into a RingtoneManager type.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else {
            // Types other than 1 to 3 do nothing, but the pending pair is still cleared below.
            switch (type) {
                case 1:
                    startSetSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Called with the result of a metadata lookup; item is the track, result holds listener
     * statistics for streams and tags holds file tags. State is cleared at once, and the UI work
     * is posted to the handler because the caller may not be on the UI thread. It fills the
     * trackInfo fields and shows the info dialog, which onPrepareDialog fills from those fields.
     */
    void showTrackInfo(final AudioItem item, final ListenerStats result, final TrackInfo tags) {
        // Cleared first so a cancel of the progress dialog after this point finds no task to
        // cancel.
        infoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Drops the progress dialog completely, so the next lookup recreates it and
                    // onPrepareDialog runs again.
                    removeDialog(TRACK_INFO_PROGRESS_DIALOG);

                    // ListenerStats.empty() is compared by reference, so only a result from a real
                    // stream lookup fills the stream section.
                    if (result != null && result != ListenerStats.empty()) {
                        String nl = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            // Example: title "Radio One" with song title "Tune" gives "Radio One",
                            // two line separators, then "Tune".
                            trackInfoTitle = item.title + nl + nl + result.getSongTitle();
                        }
                        else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero status counts as online; the listener, peak, max and bitrate
                        // lines follow, one per line.
                        trackInfoShoutcast = getString(result.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline
                        ) + nl + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                + nl + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + nl + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + nl + getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                        // An empty shoutcast text makes onPrepareDialog hide the stream section.
                        trackInfoShoutcast = "";
                    }
                    // Album, artist and year come from the fetched tags. Without tags they are blank, so
                    // onPrepareDialog hides those sections.
                    trackInfoAlbum = (tags != null) ? tags.album : "";
                    trackInfoArtist = (tags != null) ? tags.artist : "";
                    trackInfoYear = (tags != null) ? tags.year : "";
                    trackInfoDescription = item.description;
                    // A new result always opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // The first showDialog creates the dialog through onCreateDialog; this and
                    // every later one go through onPrepareDialog, which reads the fields set
                    // above.
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /** Clears the finished lookup (used by the track info satellites). */
    static void clearTrackInfoLookup(Audioplayer_1589553798_2e1f438da0 activity) {
        activity.infoTask = null;
        activity.gettingTrackItem = null;
    }

    /** Resets the track info scroll offset for a newly filled dialog. */
    static void resetTrackInfoScroll(Audioplayer_1589553798_2e1f438da0 activity) {
        activity.trackInfoScrollY = 0;
    }

    /** Nothing to do: dialog 2 is filled by onPrepareDialog. */
    static void prepareTrackInfoDialog(Audioplayer_1589553798_2e1f438da0 activity) {
    }

    /**
     * Only SHUFFLE gets the full text colour and keeps the current drawable; SEQUENTIAL and any
     * other value reset the shuffle icon and use the dimmed indicator colour.
     */
    private void updateShuffleIndicator(ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the icon,
     * stores the mode and optionally shows a toast. Turning shuffle on shuffles the local list at
     * once.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svPlaylist != null) {
            svPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                // The service list is shuffled only when hasSameOrder reports an order different
                // from the local list, and always when there is no local list.
                boolean shuffled = playlist != null ? !svPlaylist.hasSameOrder(playlist) : true;
                if (shuffled) {
                    svPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                // Saved as the enum name, which getSavedShuffleMode turns back into a constant
                // with valueOf.
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the saved mode is in place before the next
                // resolveShuffleMode call.
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF shows the plain repeat icon dimmed, ONE_TRACK the repeat-one icon at full colour, and
     * ALL_TRACKS the plain repeat icon at full colour.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {

            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the repeat mode to the service and to the local playlist, updates the icon and stores
     * the mode under "REPEAT_MODE" for getSavedRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Builds share text from an item's title, artist, album, year and shareable URI, wrapped in
     * the listening_to string. Example: title "Song", artist "Ann", no album, year "1999" gives
     * "Song (Ann, 1999)", followed by a space and the URI when hasShareableUri is true.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String extendedInfo = "";
        if (audioItem != null) {
            String trackName = audioItem.title;
            if (trackName != null && trackName.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum  = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Each part is added only when it is non-empty; the first part present opens the
                // parentheses with no leading comma.
                if (hasArtist || hasAlbum || hasYear) {
                    extendedInfo = trackName + " (";
                    if (hasArtist) {
                        extendedInfo += artist;
                        if (hasAlbum) {
                            extendedInfo += ", " + album;
                        }
                        if (hasYear) {
                            extendedInfo += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        extendedInfo += album;
                        if (hasYear) {
                            extendedInfo += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        extendedInfo += year;
                    }
                    extendedInfo += ")";
                }
                else {
                    extendedInfo = trackName;
                }
                if (audioItem.hasShareableUri()) {
                    if (extendedInfo.length() > 0) {
                        extendedInfo += " ";
                    }
                    extendedInfo += audioItem.uri;
                }
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                extendedInfo = audioItem.uri;
            }
        }
        // With neither title nor URL, an empty string is returned, so callers fall back to the
        // app name.
        if (extendedInfo.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, extendedInfo);
    }

    /**
     * Starts a PlaylistManager EXPAND request for this activity's playlist and shows the refresh
     * spinner. The manager reads the empty playlist built here through setCurrentPlaylist, expands
     * it from the track resource arrays, saves it to the JSON file and answers with a
     * PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with ERROR_EXPANDING; both stop the
     * spinner in PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent selected = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589553798_2e1f438da0_PlaylistManager.class);

        Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
        // The same id as the fixed playlist built in onCreate.
        b.id = "Audioplayer_1589553798_2e1f438da0/playlist_21";

        b.source = Playlist.PlaylistSource.AUTOMATIC;

        // The saved shuffle and repeat modes are built in so the expanded list keeps the user's
        // modes.
        ShuffleMode effectiveShuffleMode = resolveShuffleMode();
        b.shuffleMode = effectiveShuffleMode;

        RepeatMode effectiveRepeatMode = resolveRepeatMode();
        b.repeatMode = effectiveRepeatMode;

        b.ownerClassName = getClass().getName();

        Playlist playlist = b.build();
        // Must be set before startService, because the manager reads the playlist from this static
        // slot.
        Audioplayer_1589553798_2e1f438da0_PlaylistManager.setCurrentPlaylist(playlist);

        int filesResId = R.array.Audioplayer_1589553798_2e1f438da0_track_files;
        int titlesResId = R.array.Audioplayer_1589553798_2e1f438da0_track_titles;
        int descResId = R.array.Audioplayer_1589553798_2e1f438da0_track_descriptions;
        int typesResId = R.array.Audioplayer_1589553798_2e1f438da0_track_types;

        String fileName =  "Audioplayer_1589553798_2e1f438da0_playlist.json";

        selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", filesResId);
        selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
        selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descResId);
        selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResId);
        selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", fileName);
        // Asks the manager to write the expanded result to the file named above.
        selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(selected);

        startRefreshSpinner();
    }

    /**
     * Attaches the playlist to the list, restores the saved scroll position and then tries any
     * pending auto-play. Auto-play starts only when the service is stopped, or paused on a
     * different playlist. Example: autoPlayTrack 3 with the service stopped plays track 3; with
     * the service paused on this playlist nothing plays, and both flags are still cleared.
     */
    private void updateList() {
        // Without the list view nothing is shown and auto-play is not attempted.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // The adapter is created once, with this activity as context, row-click listener and
            // context-menu builder.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589553798_2e1f438da0));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Runs after the adapter has its data, so the scroll target exists.
        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlay = false;
            }
            else if (autoPlay) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
                autoPlay = false;
            }
        }
    }

    /**
     * A fixed preference file name, not this activity's getPreferences file; it holds only the
     * shuffle and repeat modes, while list state goes to the other file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Picks the shuffle mode from storage, then the local playlist, then the service, then
     * SEQUENTIAL. getSavedShuffleMode falls back to SEQUENTIAL when nothing is stored, so the
     * later sources are used only when it returns null, which happens when getPrefs gives null.
     */
    private ShuffleMode resolveShuffleMode() {
        ShuffleMode savedShuffleMode = getSavedShuffleMode();
        if (savedShuffleMode == null) {
            if (playlist != null) {
                savedShuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                savedShuffleMode = audioService.getShuffleMode();
            }
            else {
                savedShuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return savedShuffleMode;
    }

    /**
     * Same order as resolveShuffleMode: stored value, then the local playlist, then the service,
     * then OFF.
     */
    private RepeatMode resolveRepeatMode() {
        RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode result = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException for a stored string that is not a constant
            // name; setShuffleMode writes name(), so its own values round-trip.
            result = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return result;
    }

    private RepeatMode getSavedRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Default OFF when nothing is stored; valueOf has the same requirement as for shuffle.
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return result;
    }

    /**
     * Scrolls to the row saved as "listIndex" by saveListState; 0 when nothing is saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int topIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(topIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's playback state and current index, in
     * this activity's private preferences. Called from onPause and before a refresh, so the list
     * comes back where it was.
     */
    private void saveListState() {
        LinearLayoutManager lm = layoutManager;
        if (lm != null) {
            int topIndex = lm.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (-1, for example with no row fully visible) is stored as 0 so
            // restoreListScroll gets a valid index.
            if (topIndex == RecyclerView.NO_POSITION) {
                topIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", topIndex);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously before the activity continues to pause.
                    ed.commit();
                }
            }
        }
    }

    /**
     * True only when the service exists and holds a playlist that isSameAs ours; most UI updates
     * and the service receiver are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());

        return result;
    }

    /**
     * Shows pause while active is true and the service plays this playlist; in every other case
     * play is shown. The buttons are looked up lazily because onCreate may not have found them.
     */
    private void updateControls(boolean active) {

        boolean enabled = active && isPlayingThisPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (enabled) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (enabled) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when currentUrl is non-null and differs from the last stream URL whose lookup failed.
     * Example: after a failed lookup of stream A, asking for A again gives false, so
     * onPrepareDialog shows the dialog without fetching, while stream B gives true.
     */
    private boolean isNewBadHtml(String currentUrl) {
        String lastUrl = lastBadHtml;
        boolean result = currentUrl != null && !currentUrl.equals(lastUrl);
        return result;
    }

    /**
     * Handles the write-settings special permission, which cannot be requested with a normal
     * prompt. After the user confirms, the system settings screen for this package opens with
     * request code 50, and onActivityResult resumes the request through requestSetSound.
     */
    private void setSoundWithPermission(int type, int trackIndex) {

        // Stored first so onActivityResult can continue with the same type and row.
        pendingRequestCode = type;
        //type: 1 = ringtone, 2 = notification, 3 = alarm
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent gatoWriteSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        gatoWriteSettings.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                        // 50 is the request code that onActivityResult checks for.
                        startActivityForResult(gatoWriteSettings, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Cancel drops the request so a later return from settings does nothing.
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Before Android M, writing system settings is not gated at runtime, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        else
            return true;
    }

    /**
     * PHONE_TYPE_NONE means the device has no telephony radio; without a TelephonyManager the
     * device is assumed to have a phone.
     */
    private boolean hasPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            return phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * The same listener handles OK and Cancel and tells them apart by the which argument;
     * dismissing by back or an outside tap goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener oL) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(oL)
                .create()
                .show();
    }

    /**
     * Empty or null messages are ignored; otherwise the single reused toast gets the new text and
     * is shown.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Sets textColor from the palette value, or from the toolbar theme's primary text colour when
     * toolbarTextColor is -1, derives the dimmed indicatorColor from it, and tints every control.
     * If no palette colour arrives and the theme does not resolve, the previous textColor stays.
     */
    private void applyColors(int toolbarTextColor) {
        if (toolbarTextColor == -1) {
            // If we got no color obtained from palette then retrieve it from
            // the current activity theme.
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                textColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        }
        else {
            textColor = toolbarTextColor;
        }
        // indicatorColor starts equal to textColor and stays equal when the toolbar theme cannot
        // be resolved.
        indicatorColor = textColor;

        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            indicatorColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), textColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView t = (TextView) findViewById(R.id.track_title);
        if (t != null) {
            t.setTextColor(textColor);
        }
        t = (TextView) findViewById(R.id.time_current);
        if (t != null) {
            t.setTextColor(textColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start out dimmed; updateShuffleIndicator and updateRepeatIndicator
        // switch them to full colour for active modes.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        t = (TextView) findViewById(R.id.time_total);
        if (t != null) {
            t.setTextColor(textColor);
        }
    }

    /**
     * Checks that external storage is mounted, that the row exists, that it is not a live stream
     * and, for ringtones, that the device has a phone, then hands the item, the playlist folder
     * and the RingtoneManager type to SetRingtoneService. Each failed check shows a toast instead.
     */
    private void startSetSound(int trackIndex, int type) {

        if (isStorageMounted()) {

            if (playlist != null) {
                // An invalid index yields null and the "could not get selected item" toast.
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // getSoundTypeName accepts only the three RingtoneManager types passed in
                        // by the callers.
                        String stream = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, stream, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Without telephony there is nothing to ring, so only the ringtone type is
                    // refused.
                    if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", type);
                    // SetRingtoneService reports back through the RINGTONE_SET and ERROR
                    // broadcasts that SetRingtoneReceiver is registered for.
                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Moves the playlist cursor to position, then, when both the row and the service exist, hands
     * the whole playlist to the service and sends a play intent carrying the index. Without a
     * service, only the cursor moves.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The row is read from the adapter, so position is an adapter index.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            // The intent uses the service's own play action and class, so the call goes to that
            // running service.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Clearing titleView makes updateSeekBar take the title from the service again,
            // because it refreshes the title whenever titleView is null.
            titleView = null;

            // Binds when no connection exists yet; onServiceConnected then refreshes the seek bar,
            // so only the bound case refreshes here.
            if (!serviceBound) {
                bindPending = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Always "audio_event".
     */
    private static String getEventKey() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display string; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int nameId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameId);
    }

    /**
     * statusText is updated even when the view is missing, so saved state and later no_track
     * comparisons see the newest title.
     */
    private void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }

    /**
     * Spins the refresh icon by expanding the refresh item's action view.
     */
    private void startRefreshSpinner() {
        // The menu may not be ready yet, so remember the state
        // and spin the refresh icon once it is
        pendingRefreshSpin = true;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView((refreshItem));
            // We don't need to spin as soon as the menu item is ready
            pendingRefreshSpin = false;
        }
    }

    /**
     * Collapses the refresh action view if the item exists.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView((refreshItem));
        }
        // whether the menu was ready or not, we don't need to spin now
        pendingRefreshSpin = false;
    }

    /**
     * Looks up the seek bar on every call because onStop clears the reference. Only a service
     * playing this playlist enables it. Otherwise everything resets to 0:00, the title shows
     * no_track, and the readout stops blinking.
     */
    private void updateSeekBar() {

        // Looked up on every call because onStop nulls seekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // Duration and position are read only once the service reports a prepared player;
                // before that the bar stays at 0.
                if (audioService.isPrepared()) {

                    int duration = audioService.getDuration();
                    // The bar's range is the track duration, so progress values are positions in
                    // the same units that TimeFormatter formats.
                    seekBar.setMax(duration);

                    // The title is taken from the service when no title view is cached, no status
                    // is known, or only the no_track placeholder is shown; other text such as an
                    // error message stays.
                    if ((titleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        String currentTitle = audioService.getNowPlayingText();
                        setTrackTitle(currentTitle);
                    }

                    String pos;
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        pos = TimeFormatter.format(position);
                    }
                    else {
                        seekBar.setProgress(0);
                        pos = "0:00";
                    }
                    setCurrentTime(pos);
                    int dur = audioService.getDuration();
                    String tot = dur != -1 ? TimeFormatter.format(dur) : "0:00";
                    setTotalTime(tot);
                    // Starts the once-a-second updater only while audio is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }

                }
                else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on each call; only user drags act, and they seek
                // only when the service plays this playlist, though the readout follows the drag
                // in every case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


                updateControls(audioService.isPlaying());
            }
            else {
                // With no service, or the service on another playlist, the bar is disabled and
                // everything resets to 0:00 and no_track.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // Redraws the rows so none of them still shows playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the current playlist to PlaylistManager through its static slot and asks it to write
     * the playlist to the JSON file; the resulting PLAYLIST_SAVED broadcast is ignored.
     */
    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.action.SAVE", null, this, Audioplayer_1589553798_2e1f438da0_PlaylistManager.class);
        String fileName = "Audioplayer_1589553798_2e1f438da0_playlist.json";
        saveIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", fileName);
        // Must come before startService, since the manager saves whatever playlist the slot holds.
        Audioplayer_1589553798_2e1f438da0_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Stops the blinking and leaves the readout visible, once currentTimeView has been looked
     * up.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both icons follow the resolved modes, so stored preferences win over the playlist's own
     * fields.
     */
    private void updateIndicators() {
        updateShuffleIndicator(resolveShuffleMode());
        updateRepeatIndicator(resolveRepeatMode());
    }

    /**
     * False when the cache service is not bound or the name is empty; otherwise checks the file at
     * the path the cache service gives for that name.
     */
    private boolean cacheFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachePathFor(fileName)).exists();
    }

    // Brings the new playlist in line with the track and state of the service's playlist.
    private void updatePlaylistFromService(Playlist newPlaylist) {
        // Does nothing when there is no service or no new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist svPlaylist = audioService.getPlaylist();
            if (svPlaylist != null) {
                // Index transfer runs only when the service's list is not equal to the old local
                // list, and then only if it isSameAs the new one; a service playing some other
                // playlist is left untouched and keeps its own list.
                if (!svPlaylist.isEqualTo(playlist)) {
                    if (!svPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int svTrack = svPlaylist.getCurrentIndex();
                    // The service's index is kept when it points at the item the service is
                    // playing; otherwise the playing item is searched in the new list, first as an
                    // item and then by URI. Example: if the playing track now sits at row 2,
                    // svTrack becomes 2.
                    if ((svTrack == -1) || !AudioItem.areSame(svPlaylist.getItem(svTrack), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            svTrack = newPlaylist.indexOf(serviceItem);
                            if (svTrack == -1) {
                                svTrack = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        }
                        else {
                            svTrack = -1;
                        }
                    }
                    // An index not found, -1, leaves the new list's cursor as it was.
                    if (newPlaylist.isValidIndex(svTrack)) {
                        newPlaylist.setCurrentIndex(svTrack);
                    }
                }
                // Copies the service's playback state so the rows draw the right state.
                newPlaylist.playbackState = audioService.getState();
            }
            // Reached also when the service had no playlist, so the service then gets the new
            // list.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Translates broadcasts from the audio service into seek bar, control, title and blink
     * changes, and ignores all of them while the service plays another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                // Ignore updates if we're not playing this playlist
                return;
            }

            if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState constant name, since valueOf throws on
                // null or unknown names.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Playing: {
                        // Playing restarts the seek bar sync, shows pause and stops any blink.
                        updateSeekBar();
                        updateControls(true);
                        stopBlink();
                        break;
                    }
                    // Preparing shows the new title from the service at once and resets the
                    // readout to 0:00 before the duration is known.
                    case Preparing: {
                        if (audioService != null) {
                            String trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }
                        updateControls(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Paused shows play and blinks the time readout until playback resumes or
                    // stops.
                    case Paused: {
                        updateControls(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    case Stopped: {
                        // The bar is looked up here because onStop may have cleared the reference.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updateControls(false);
                        stopBlink();
                        // A real title or error is cleared on stop, while the no_track placeholder
                        // is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Every state change redraws the rows so the playing row's marker follows the
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
            else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
                // The bar is updated only while a reference exists; the position comes from the
                // broadcast, with 0 as default.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track; a real text arriving while the service is
                // stopped and a real title is shown clears the title, matching the Stopped case.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                // An error with no message leaves the title as it was.
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the PlaylistManager's answers: a loaded or expanded playlist replaces the local one,
     * a missing file starts an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service against the old
                // local list; a service with no playlist counts as the same.
                boolean isSamePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                RepeatMode rMode = resolveRepeatMode();
                ShuffleMode sMode = resolveShuffleMode();
                Playlist plist = Audioplayer_1589553798_2e1f438da0_PlaylistManager.getCurrentPlaylist();
                if (plist != null) {
                    playlist = plist;
                    // The resolved modes override whatever the file held, so the user's current
                    // choices apply to the loaded list.
                    playlist.repeatMode = rMode;
                    playlist.shuffleMode = sMode;
                    updatePlaylistFromService(playlist);
                    updateList();
                    updateIndicators();
                    // Writes the loaded list back, together with any index reconciliation just
                    // done.
                    savePlaylistFile();
                    if (isSamePlaylist) {
                        // A service that held our old list, or none, gets the new instance so both
                        // sides share one object.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateSeekBar();
                    // A paused track blinks its time readout, as in
                    // onServiceConnected.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is built from the resource arrays instead.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED without the save, since the expand request already
                // asked the manager to save.
                boolean isSamePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                RepeatMode rMode = resolveRepeatMode();
                ShuffleMode sMode = resolveShuffleMode();
                Playlist plist = Audioplayer_1589553798_2e1f438da0_PlaylistManager.getCurrentPlaylist();
                if (plist != null) {
                    playlist = plist;
                    playlist.repeatMode = rMode;
                    playlist.shuffleMode = sMode;
                    updatePlaylistFromService(playlist);
                    updateList();
                    updateIndicators();
                    if (isSamePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Stops the spinner even when no playlist came back.
                stopRefreshSpinner();
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                //do nothing
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status extra must be a PlaylistStatus constant name, or valueOf throws.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

    /**
     * Background pass that brings each track's cache record in line with the files on disk and
     * with what the service is playing. The activity field must be set before execute, and the
     * pass reads the activity's playlist, cacheService and audioService. It returns whether any
     * record changed, and onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589553798_2e1f438da0 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean storageAvailable = CacheSettings.isAvailable();
                boolean downloadAllowed = CacheSettings.canDownload();
                AudioService service = activity.audioService;
                if (service != null) {
                    boolean isThisPlaylist = currentPlaylist.isSameAs(service.getPlaylist());
                    // isCurrent is used only together with isThisPlaylist, so a service on another
                    // playlist never marks a row as current.
                    AudioItem currentItem = isThisPlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    // Checks for cancellation on each row so onStop can end a long pass early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String url = trackItem.uri;
                            boolean isCurrent = trackItem.matches(currentItem);
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    // A record flagged as cached whose file is gone, or whose
                                    // storage is unavailable, loses the flag.
                                    if (!(storageAvailable && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(url, true);
                                    }
                                    else {
                                        activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads start only when downloads are allowed and the
                                // track is downloadable and not a live stream.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                                        activity.cacheService.downloadAudio(trackItem.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isThisPlaylist || !isCurrent)) {
                                    activity.cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item gets STREAMING or PLAYING while audio
                            // plays, or PAUSED while paused; in any other state its record is left
                            // alone.
                            if (isThisPlaylist && isCurrent) {
                                CacheItem.CacheState newState;
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setItemStatus(url, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    int count = currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String url = trackItem.uri;
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        // A cached record whose file is present needs no change
                                        // and does not set changed.
                                        continue;
                                    }
                                    activity.cacheService.setItemFlag(url, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        // Only DOWNLOADED records without the flag are fixed in
                                        // this branch.
                                        continue;
                                    }
                                    if (storageAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(url, true);
                                    }
                                    else {
                                        activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Skips the redraw after cancellation or when nothing changed.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);

        getEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu with the group id as the action and the item id as the row
     * position; onContextItemSelected reads them back. Group 6 is track info, 1 ringtone (only on
     * devices with a phone), 2 notification, 3 alarm and 4 share, each behind its show flag.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                // A row without an item gets the generic title and no track-info entry, while the
                // sound and share entries are still added.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtone && hasPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotification) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarm) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589553798_2e1f438da0_activity_title);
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
        // The class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return Audioplayer_1589553798_2e1f438da0.parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the write-settings screen opened by
     * setSoundWithPermission. If access was granted, the pending request goes on to
     * requestSetSound, which then checks the storage permission; if not, it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) { // returned from the write settings screen
            if (canWriteSettings()) {
                // Both values must still be set, since a dialog cancel may already have cleared
                // them.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSetSound(pendingRequestCode, pendingTrackIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and plays its current
     * index, or 0 with no playlist. Previous and next go to the service when it plays this
     * playlist and otherwise only move the local cursor. Shuffle toggles, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    // Addressed to the running service's own class with its own play action, the
                    // same way as in playTrackAt.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);

                    startService(playIntent);

                    getEventKey();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays another playlist, previous and next move only this list's
                // cursor and redraw the rows.
                if (isPlayingThisPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // The toggle starts from the resolved mode, so a stored preference decides the
                // direction.
                ShuffleMode effectiveMode = resolveShuffleMode();
                if (effectiveMode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                RepeatMode effectiveMode = resolveRepeatMode();
                switch (effectiveMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Decodes a context-menu choice built by onCreateTrackContextMenu or the adapter: getItemId is
     * the row position and getGroupId the action. Sound actions check write-settings access before
     * the storage permission; download actions use the bound cache service or fall back to an
     * intent. Item id -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int menuItem = item.getGroupId();
            switch (menuItem) {
                case 1: { // ringtone
                    if (showRingtone) {
                        // With write-settings access, the flow goes straight to the storage
                        // permission check; otherwise the settings screen is requested first.
                        if (canWriteSettings()) {
                            requestSetSound(1, position);
                        }
                        else {
                            setSoundWithPermission(1, position);
                        }
                    }
                    break;
                }
                case 2: { // notification sound
                    if (showNotification) {
                        if (canWriteSettings()) {
                            requestSetSound(2, position);
                        }
                        else {
                            setSoundWithPermission(2, position);
                        }
                    }
                    break;
                }
                case 3: { // alarm sound
                    if (showAlarm) {
                        if (canWriteSettings()) {
                            requestSetSound(3, position);
                        }
                        else {
                            setSoundWithPermission(3, position);
                        }
                    }
                    break;
                }
                case 4: { // share
                    Intent shareIntent = null;
                    if (showShare) {
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {

                                String nowPlayingText = buildNowPlayingText(shareItem);
                                // An empty text, for an item with no title and no URL, falls back
                                // to the app name.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }

                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: { // track info
                    if (playlist != null) {
                        AudioItem infoTrackItem = playlist.getItem(position);
                        if (infoTrackItem != null) {
                            // The progress dialog's onPrepareDialog starts the lookup for this
                            // item, so the item must be set before showDialog.
                            gettingTrackItem = infoTrackItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                }
                case 11: { // download, then play
                    if (playlist != null) {
                        AudioItem startCacheItem = playlist.getItem(position);
                        // Only downloadable, non-live tracks can be downloaded and then played.
                        if (startCacheItem != null && startCacheItem.isDownloadable() && !startCacheItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code, so an earlier
                            // PendingIntent for an equal intent is not reused with its old extras,
                            // since extras are not part of intent matching.
                            int autoPlayRequestCode = IdGenerator.next();
                            Playlist plist = playlist;
                            String cachedTitle = startCacheItem.title;

                            Intent autoPlayIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
                            autoPlayIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", position);
                            autoPlayIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                            if (plist != null) {
                                autoPlayIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", plist.id);
                            }
                            String playlistManagerPrefix = Audioplayer_1589553798_2e1f438da0_PlaylistManager.getActionPrefix();
                            autoPlayIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX", playlistManagerPrefix);
                            if (cachedTitle != null && !cachedTitle.isEmpty()) {
                                autoPlayIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", cachedTitle);
                            }

                            // Packed as a PendingIntent so the service can reload this playlist's
                            // JSON file before playing the track.
                            Intent loadIntent = Audioplayer_1589553798_2e1f438da0_PlaylistManager.createLoadIntent(this, "Audioplayer_1589553798_2e1f438da0_playlist.json");
                            int loadRequestCode = IdGenerator.next();
                            PendingIntent loadInt = PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
                            autoPlayIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT", loadInt);

                            PendingIntent autoPlayInt = PendingIntent.getService(this, autoPlayRequestCode, autoPlayIntent, 0);
                            if (autoPlayInt != null) {
                                if (cacheService != null) {
                                    // The bound cache service gets the play PendingIntent
                                    // directly; without it the same request goes out as a DOWNLOAD
                                    // intent.
                                    cacheService.download(startCacheItem.uri, false, true, autoPlayInt);
                                }
                                else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", startCacheItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", autoPlayInt);
                                    startService(cacheIntent);
                                }

                                getEventKey();
                                getActivityTitleForAnalytics();
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12: { // download
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(position);
                        if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", cacheItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                            else {
                                cacheService.downloadAudio(cacheItem.uri);
                            }
                        }
                    }
                    break;
                }
                case 13: { // cancel download
                    if (playlist != null && cacheService != null) {
                        AudioItem cancelItem = playlist.getItem(position);
                        if (cancelItem != null) {
                            cacheService.cancelDownload(cancelItem.uri);
                        }
                    }
                    break;
                }
                case 14:
                case 15: { // play
                    playTrackAt(position);

                    getEventKey();
                    getActivityTitleForAnalytics();
                    break;
                }
                case 16: { // pause
                    if (audioService != null && playlist != null) {
                        // Pause acts only when the service plays this playlist and this row is its
                        // current track.
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrentPlaylist) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                }
                case 17: { // stop
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrentPlaylist) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                }
                case 18: { // reset progress
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        // For the current track the service seeks to 0 and the stored progress is
                        // reset; for other rows only the stored progress is reset, which needs the
                        // cache service.
                        boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrentPlaylist) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemProgress(playlist.getUri(position), 0);
                            }
                            updated = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getUri(position), 0);
                            updated = true;
                        }
                        // Rows redraw only if some progress was reset.
                        if (updated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: { // delete cached file
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(position);
                        if (deleteItem != null) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", deleteItem.uri);
                                startService(cacheIntent);
                            }
                            else {
                                cacheService.deleteCache(deleteItem.uri);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups are passed on, and their result is returned instead of true.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Wires the controls and the list, restores the track-info and refresh state, works out
     * auto-play, and then either builds the fixed playlist, asks PlaylistManager to load the
     * expandable one, or waits for a load already in progress. Ends by loading the ad and applying
     * theme colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589553798_2e1f438da0_activity_title);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID leaves the inflated layout's own root id in place instead of overriding
            // it.
            musicControls.setInflatedId(View.NO_ID);
            // If nothing could be inflated, the stub is hidden.
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not change the list's own size.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getNameResId(this);
        }

        // Set when the track info dialog or a pending lookup is being restored.
        boolean autoplayCreate = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            autoplayCreate = showingTrackInfo;
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                autoplayCreate = true;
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
            pendingRefreshSpin = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            // The launch intent's track applies only on a fresh create, not when the activity is
            // restored.
            autoPlayTrack = savedInstanceState == null ? activityIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = activityIntent.getBooleanExtra("fromNotification", false);
        }
        // A relaunch from the notification, or a restore, never auto-plays.
        autoPlay = savedInstanceState == null && !fromNotification;

        boolean isPlaylistManagerLoading = Audioplayer_1589553798_2e1f438da0_PlaylistManager.isLoading(this);
        // While the manager is already loading, no second load starts; its broadcast delivers the
        // result.
        if (!isPlaylistManagerLoading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589553798_2e1f438da0_track_types, R.array.Audioplayer_1589553798_2e1f438da0_track_files);
            if (playlistExpandable) {
                // An expandable playlist is loaded from its saved file
                // and gets a refresh action
                needRefreshAction = true;

                // The maximum file age is 24 * 60 * 60 * 1000 = 86,400,000 ms; when track info is
                // being restored, 0 is passed instead.
                long maxPlaylistFileAge = !showingTrackInfo && !autoplayCreate ? 24 * 60 * 60 * 1000 : 0;

                Intent selected = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.action.LOAD", null, this, Audioplayer_1589553798_2e1f438da0_PlaylistManager.class);

                String fileName =  "Audioplayer_1589553798_2e1f438da0_playlist.json";

                selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", fileName);
                selected.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistFileAge);
                startService(selected);
            }
            else {
                // If the playlist is fixed we build it from the static track arrays
                Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
                b.id = "Audioplayer_1589553798_2e1f438da0/playlist_21";

                // Builds the track list straight from the files, titles, descriptions and types
                // arrays.
                Playlist.PlaylistBuilder rb = b.fromResources(this, R.array.Audioplayer_1589553798_2e1f438da0_track_files, R.array.Audioplayer_1589553798_2e1f438da0_track_titles, R.array.Audioplayer_1589553798_2e1f438da0_track_descriptions, R.array.Audioplayer_1589553798_2e1f438da0_track_types);

                rb.source = Playlist.PlaylistSource.AUTOMATIC;

                ShuffleMode effectiveShuffleMode = resolveShuffleMode();
                rb.shuffleMode = effectiveShuffleMode;

                RepeatMode effectiveRepeatMode = resolveRepeatMode();
                rb.repeatMode = effectiveRepeatMode;

                rb.ownerClassName = getClass().getName();

                playlist = rb.build();
                // A fixed playlist exists now, so the list and any auto-play are handled here,
                // before any service connects.
                updateList();
            }
        }
        else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589553798_2e1f438da0_track_types, R.array.Audioplayer_1589553798_2e1f438da0_track_files);
                // Only a fresh create recomputes these flags; a restore keeps the saved values.
                needRefreshAction = playlistExpandable;
            }
            boolean isExpanding = Audioplayer_1589553798_2e1f438da0_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                // Service is busy expanding
                startRefreshSpinner();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        // Check what the current rotation is at creation time.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 selects theme colours until onToolbarSwatchReady passes a palette colour.
        applyColors(-1);
    }

    /**
     * Creates each managed dialog once per id; the Activity then reuses it and calls
     * onPrepareDialog before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG:
                // Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
                // its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // OK and cancel clear the flag, so a recreated activity does not
                                // reopen a dialog the user closed.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only an actual cancel of a running lookup removes the dialog, so the
                        // next request recreates it.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            gettingTrackItem = null;
                            removeDialog(TRACK_INFO_PROGRESS_DIALOG);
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
     * Shows share as a permanent action with its icon, keeps the refresh action only for
     * expandable playlists, and spins it if a spin was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            // Get our refresh item from the menu
            refreshItem = menu.findItem(R.id.refresh);
            if (pendingRefreshSpin) {
                // We need to spin the refresh action
                startRefreshSpinner();
            }
        }
        else {
            // Nulled so the spinner methods skip a removed item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    /**
     * Cancels any running lookup before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackItem = null;

        // Dropped here instead of on disconnect; code that runs later checks it for null.
        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles the options menu; the shuffle entries leave handled false so the superclass also
     * sees them. Share prefers the service's now-playing text plus its shareable URI, then the
     * local current item, then the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved before the list is replaced by the expansion.
                saveListState();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackName = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackName);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1){
                    // Used only when the service is missing or not prepared and the local list has
                    // a current row.
                    AudioItem audioItem = playlist.getCurrentItem();
                    nowPlayingText = buildNowPlayingText(audioItem);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

                startActivity(shareIntent);
                handled = true;
                break;
            }
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position on every pause so restoreListScroll can reapply it.
        saveListState();
        retaining = false;
    }

    /**
     * For the info dialog, each section is shown only when its text is non-empty and hidden with
     * its heading and divider otherwise. For the progress dialog, it starts the lookup for
     * gettingTrackItem: live streams use RemoteInfoTask2 for listener statistics, and other tracks
     * use AssetInfoTask on an asset file or a URI. With nothing to look up, the dialog is removed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Prepares only while the dialog is meant to be open and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    String titleText = trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title);
                    tv.setText(titleText);
                }
                View v = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                v = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                v = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                v = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                v = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text has been laid out;
                            // scrolling sooner would have no content height to move through.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            if ((gettingTrackItem != null)) {
                final AudioItem item = gettingTrackItem;
                if (item.type.isLiveStream()) {
                    // A stream whose previous lookup failed is not fetched again; the dialog opens
                    // with empty statistics.
                    boolean isNewHTML = isNewBadHtml(item.uri);
                    if (isNewHTML) {
                        gettingTrackItem = item;

                        RemoteInfoTask2 streamInfoTask = new RemoteInfoTask2(new RemoteInfoTask2.LoadCallback() {
                            public void onLoaded(ListenerStats result) {
                                showTrackInfo(item, result, null);
                            }

                            public void onError(String message, int code) {
                                // Recording the URI makes the next request for this stream skip
                                // the fetch.
                                lastBadHtml = item.uri;
                            }
                        });
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                    }
                    else {
                        showTrackInfo(item, ListenerStats.empty(), null);
                    }
                }
                else {
                    gettingTrackItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback() {
                        public void onTrackInfo(TrackInfo result) {
                            showTrackInfo(item, ListenerStats.empty(), result);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        infoTask = assetInfoTask;
                        try {
                            String trackUrl = item.uri;
                            String playlistFolder = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder when one is set, for
                            // example folder "music" and file "a.mp3" give "music/a.mp3".
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                trackUrl = playlistFolder + "/" + trackUrl;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackUrl);
                            assetInfoTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        AssetInfoTask remoteInfoTask = new AssetInfoTask(callback);
                        infoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.uri);
                    }
                }
            }
            else {
                if (handler != null) {
                    // Posted as well, so the dialog is removed after this prepare pass instead of
                    // during it.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the resolved shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                ShuffleMode effectiveMode = resolveShuffleMode();
                MenuItem modeItem = shuffleMenu.findItem(effectiveMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode effectiveMode = resolveRepeatMode();
                MenuItem modeItem = repeatMenu.findItem(effectiveMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single : effectiveMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from requestSetSound and map to ringtone, notification and alarm;
     * a grant starts the pending request. The pending pair is cleared for every code, including
     * those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: //ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: //notification

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: //alarm
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only during a lookup, so onCreate can tell whether one must restart.
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view; it is kept only while the dialog is open.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", pendingRefreshSpin);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Refreshes the player type, binds both services, registers the three receivers and syncs the
     * seek bar.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Both bindings are issued together and only once until onStop resets the flags.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            // The bind intent carries the START action and player type 0.
            Intent playIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The null checks keep each receiver from being registered twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589553798_2e1f438da0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Shows the service's state right away, or resets the controls while no service is
        // connected yet.
        updateSeekBar();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache sync,
     * unbinds, stops the blink, unregisters the receivers and drops the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1589553798_2e1f438da0_PlaylistManager.isSaving(this)) {
                savePlaylistFile();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Captured before the flags reset, because the cache binding was started in the same
        // onStart block as the audio binding and must be undone even if neither connected.
        boolean wasPending = bindPending;
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound || wasPending) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        stopBlink();

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cleared so the next start looks the views up again.
        titleView = null;
        seekBar = null;
        // Collapses the spinner and clears any pending spin, since receivers that would stop it
        // are gone.
        stopRefreshSpinner();
    }

    /**
     * bgColor -1 means the palette gave no colour; the control bar keeps its background, but text
     * colours are still applied.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout page = (LinearLayout) findViewById(R.id.music_controls);
            if (page != null) {
                page.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * True only when external storage is mounted, which startSetSound requires before handing a
     * track to SetRingtoneService.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
