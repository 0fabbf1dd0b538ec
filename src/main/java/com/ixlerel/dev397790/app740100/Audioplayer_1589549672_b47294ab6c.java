/*
 * Drives an Android audio player screen: a RecyclerView of playlist tracks above transport
 * buttons, a seek bar, elapsed and total times, and shuffle and repeat indicators. onCreate either
 * builds the playlist from resource arrays or asks the playlist manager service to load or expand
 * it. onStart binds AudioService for playback and AudioCacheService for downloads, and registers
 * local receivers whose broadcasts update the controls and the rows. Once the two lists match,
 * currentPlaylist is shared with the bound service, and shuffle and repeat modes persist in shared
 * preferences. onStop saves, unbinds and unregisters what onStart set up.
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

import com.ixlerel.dev397790.app740100.Playlist.RepeatMode;
import com.ixlerel.dev397790.app740100.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class Audioplayer_1589549672_b47294ab6c extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.ContextMenuCreator {

    private static boolean flagEnabled = true;
    /**
     * The sound kind (1 ringtone, 2 notification, 3 alarm, the same numbers as the context-menu
     * groups) and the track position that wait on a permission or settings result; -1 in both
     * means nothing is waiting. Each path that ends a request, granted or not, resets both to -1.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused by showToast, so a quick run of shuffle or repeat taps replaces the shown text
     * instead of queuing one toast per tap.
     */
    private Toast toast = null;
    protected RecyclerView recyclerView;
    /**
     * Tint for the transport buttons, the times and the indicators that are switched on.
     * applyToolbarColors overwrites it from the theme or the toolbar swatch, and this start value
     * stays only when neither supplies a color.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Tint for the indicators that are switched off, derived from accentColor in
     * applyToolbarColors; until that runs it equals the accent start value.
     */
    private int dimColor = 0xDFFFFFFF;
    /**
     * Views are found lazily by the setters that use them. onStop nulls titleView and seekBar, and
     * playTrack nulls titleView, so the next use looks them up again.
     */
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * The list this screen shows. After onServiceConnected or setLoadedPlaylist it can be the very
     * object AudioService holds, so index and mode changes made here reach the service as well.
     */
    private Playlist currentPlaylist;
    /**
     * serviceBound turns true only in onServiceConnected. bindRequested is set before bindService,
     * so a second onStart before the connection arrives does not bind again, and onStop unbinds
     * when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Gates for the sound and share entries of the context menu; each gate is checked when the
     * menu is built and again when an entry is picked.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, held so the refresh progress can be expanded and collapsed. It is
     * null before the menu exists and when refresh was removed from the menu.
     */
    private MenuItem refreshItem;
    /**
     * Set when refresh progress was asked for before refreshItem existed. onCreateOptionsMenu
     * starts the progress once the item is found, and the flag survives recreation through the
     * saved state.
     */
    private boolean startProgressWhenReady;
    private boolean retainingInstance;
    /**
     * Next visibility of the elapsed-time view for the blink runnable; it flips on each tick.
     */
    private boolean blinkVisible = false;

    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private AudioCacheApi cacheApi;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper;
     * track-info dialog work is posted here.
     */
    private final Handler handler = new Handler();
    /**
     * Whether the options menu keeps its refresh entry; it is set true whenever the playlist is
     * found expandable.
     */
    private boolean needRefreshAction;
    /**
     * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
     * read its scroll position.
     */
    private View trackInfoView;
    /**
     * The track-info fields are saved in the instance state and read back in onCreate, so the info
     * dialog keeps its text and its scroll after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being looked up. It is non-null only while a lookup is pending, and
     * the callbacks treat null as a cancelled lookup.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose stats lookup returned null, so isNewHtml can skip querying it
     * again; volatile, so a value written on another thread is seen on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Last text given to setTrackTitle, kept even when no title view exists. It is saved in the
     * instance state and compared with the no_track string to decide whether a title may be
     * replaced.
     */
    private String statusText;
    /**
     * True while dialog 2 is open; its OK and cancel handlers clear it, and onCreate restores it.
     */
    boolean showingTrackInfo;
    /**
     * Resource id of the app name, looked up once in onCreate and used when share text has nothing
     * else to say.
     */
    int appInfoId = -1;
    /**
     * Static, so one checker serves every instance of this screen.
     */
    private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();
    private int lastRotation = -1;
    private int toolbarColor;
    /**
     * The running cache sync, kept so onStop can cancel it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Whether the track arrays allow expanding. It is saved with the instance state, so a screen
     * recreated while the manager is still loading keeps the value.
     */
    private boolean playlistExpandable;
    /**
     * Start the first track once both the playlist and the service are ready. It is true only on a
     * fresh start not launched from a notification, and it is cleared after the first try.
     */
    private boolean autoPlayOnStart;
    /**
     * Track index from the AutoPlayTrack extra, or -1. It takes precedence over autoPlayOnStart
     * and is cleared after one try.
     */
    private int pendingAutoPlayTrack = -1;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Receives the player binding. The connection can arrive before or after the playlist is
     * loaded, so both this callback and refreshList run the auto-play check, and whichever finds
     * the list and the service together first uses up the request.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // ServiceBinder exposes the service through serviceRef. get() can return null, and the
            // checks below allow for that.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();

            // A paused track from this list blinks its elapsed time as soon as the screen
            // reconnects.
            if (audioService != null && isPlayingCurrent()) {
                AudioService.PlaybackState playbackState = audioService.getState();
                if (playbackState == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (currentPlaylist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                // A non-empty service list that isSameAs ours wins: its instance replaces
                // currentPlaylist and the adapter's list, keeping the service's current index and
                // state. A non-empty list that is not the same is left alone, so another screen's
                // playback is untouched.
                if (playlist != null && playlist.size() != 0) {
                    if (currentPlaylist.isSameAs(playlist)) {
                        currentPlaylist = playlist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // With no list, or an empty one, the service is handed ours. startIndex 0 and
                    // auto-play off match each other place in this screen that hands over a list.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // Example: a stopped service gives true; paused on this same list gives false, so
                // reopening the screen does not restart a paused track; paused on another list
                // gives true.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused()
                        && !currentPlaylist.isSameAs(audioService.getPlaylist()));
                // Both requests are cleared whether or not playback started, so a later reconnect
                // never plays again.
                if (pendingAutoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(pendingAutoPlayTrack);
                    }
                    pendingAutoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // The indicators are redrawn here because getShuffleMode and getRepeatMode can fall
            // back to the values held by the service.
            ShuffleMode shuffleMode = getShuffleMode();
            updateShuffleIndicator(shuffleMode);
            RepeatMode repeatMode = getRepeatMode();
            updateRepeatIndicator(repeatMode);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Same binder shape as the player: the service comes from serviceRef.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // switchCache gets the shared cache file name before mergeAndDeleteCache gets this
            // screen's own file name, and the sync task runs over the items only after both calls.
            final String cacheFileName = "audio_cache.dat";
            audioCacheService.switchCache(cacheFileName);
            final String playerCacheFileName = "Audioplayer_1589549672_b47294ab6c_cache.dat";
            audioCacheService.mergeAndDeleteCache(playerCacheFileName);
            // A new sync runs on each cache connection. Its activity field has to be set before
            // execute, because doInBackground reads it straight away.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1589549672_b47294ab6c.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheApi = null;
        }
    };

    /**
     * Yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its label for error toasts. Any other value throws, and the
     * callers in this screen pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles playlist manager results. PLAYLIST_SAVED is in the filter that onStart registers but
     * matches no branch here, so it changes nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restart ends true only when the service exists and either has no list or has one
                // that isSameAs the old currentPlaylist. Example: the service plays another
                // screen's list, so restart is false and that playback is not replaced.
                boolean restart = true;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        if (!audioService.getPlaylist().isSameAs(currentPlaylist)) {
                            restart = false;
                        }
                    }
                } else {
                    restart = false;
                }

                // The modes are read before currentPlaylist is swapped, because their fallback
                // reads currentPlaylist.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1589549672_b47294ab6c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The loaded list takes the modes now in force on this screen, replacing
                    // whatever modes the loaded list carried.
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // setLoadedPlaylist may already hand the list to the service; the restart step
                    // below does it again only when restart is true.
                    setLoadedPlaylist(currentPlaylist);

                    refreshList();

                    ShuffleMode mode = getShuffleMode();
                    updateShuffleIndicator(mode);
                    RepeatMode rmode = getRepeatMode();
                    updateRepeatIndicator(rmode);

                    // Writes the loaded list straight back through the manager, now carrying this
                    // screen's modes.
                    savePlaylistFile();

                    if (restart) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBar();

                    // Same paused-blink step as in onServiceConnected, because the list the
                    // service plays may have just become this one.
                    if (audioService != null && isPlayingCurrent()) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }

            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The manager found nothing to load, so the list is expanded from resources; that
                // also starts the refresh progress.
                expandPlaylist();

            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded case without the save, because expandPlaylist already
                // asked the manager to save after expanding.
                boolean restart = true;
                if (audioService != null) {
                    if (audioService.getPlaylist() != null) {
                        if (!audioService.getPlaylist().isSameAs(currentPlaylist)) {
                            restart = false;
                        }
                    }
                } else {
                    restart = false;
                }

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1589549672_b47294ab6c_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    setLoadedPlaylist(currentPlaylist);

                    refreshList();

                    ShuffleMode mode = getShuffleMode();
                    updateShuffleIndicator(mode);
                    RepeatMode rmode = getRepeatMode();
                    updateRepeatIndicator(rmode);

                    if (restart) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }

                // Runs even when the manager has no list, so the progress never stays open after
                // an expand result.
                stopRefreshProgress();

            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING has
                    // an effect here, ending the refresh progress.
                    PlaylistStatus status_type = PlaylistStatus.valueOf(status);
                    switch (status_type) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors AudioService broadcasts into the controls and rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every action is ignored while the service holds another list, so that playback never
            // shows in this screen's controls.
            if (!isPlayingCurrent()) {
                return;
            }

            if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
                int playerTypeOrdinal = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);

                // valueOf needs a state extra that names a PlaybackState constant; any other value
                // throws.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the pause button and resets the elapsed time to 0:00 before
                    // the new track's position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Stopped blanks the title unless it already reads no_track, so the no-track
                    // notice stays.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;

                    // Paused keeps the position and starts the elapsed-time blink; Preparing,
                    // Playing and Stopped all stop it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                // Each state change redraws the rows, so the rows are rebound from the list after
                // every change.
                RecyclerView.Adapter _adapter = recyclerView.getAdapter();
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra is in the same units as the seek bar's max, which
                    // updateSeekBar takes from getDuration.
                    int positionInt = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(positionInt);
                    setCurrentTime(TimeFormatter.format(positionInt));
                }

            } else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
                // An empty text falls back to no_track. Otherwise, when the service is stopped and
                // the title does not read no_track, the title is blanked, matching the Stopped
                // branch.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    if ((audioService.getState() == AudioService.PlaybackState.Stopped) &&
                            (statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);

            } else if (!"com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is in the filter but fails the test above, so only ERROR reaches
                // here; a missing message leaves the title as it was.
                String error_message = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                if (error_message != null) {
                    setTrackTitle(error_message);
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
     * A negative index names no track and is ignored.
     */
    @Override
    public void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);

        String eventName = getEventName();
        String itemName = getActivityTitleForAnalytics();
    }

    /**
     * Each entry uses the track position as its item id and a group number per action: 6 track
     * info, 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected reads both back,
     * so the numbers in the two places have to match.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (null != currentPlaylist) {
            if (currentPlaylist.isValidIndex(position)) {
                AudioItem audioItem = currentPlaylist.getItem(position);
                // Track info is offered only when the item exists; otherwise the header falls back
                // to a generic title.
                if (null != audioItem) {
                    menu.setHeaderTitle(audioItem.title);
                    menu.add(6, position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed) {
                    // Setting a ringtone needs a phone radio; notification and alarm sounds do
                    // not.
                    if (hasTelephony()) {
                        menu.add(1, position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }

                if (notificationAllowed) {
                    menu.add(2, position, 0,
                            R.string.audio_context_menu_notification_sound);
                }

                if (alarmAllowed) {
                    menu.add(3, position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (shareAllowed) {
                    menu.add(4, position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Builds the title, then any of album, artist and year in parentheses, comma-separated and in
     * that order, plus the uri for web links. "Song" with album "A" and artist "B" gives "Song (A,
     * B)"; with only artist "B" it gives "Song (B)". Without a title the uri is used. A non-empty
     * result is wrapped in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String artistTrack = "";
        if (null != item) {
            if ((item.title != null) && (item.title.length() > 0)) {
                String theTitle = item.title;
                String theAlbum = item.album;
                String theArtist = item.artist;
                String theYear = item.year;
                boolean hasAlbum = (theAlbum != null) && (theAlbum.length() > 0);
                boolean hasArtist = (theArtist != null) && (theArtist.length() > 0);
                boolean hasYear = (theYear != null) && (theYear.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    theTitle = theTitle + " (";
                    if (hasAlbum) {
                        theTitle = theTitle + theAlbum;
                        if (hasArtist) {
                            theTitle = theTitle + ", " + theArtist;
                        }
                        // The year follows with its own comma in either branch: album "A" with
                        // year "1999" gives "Song (A, 1999)", and year "1999" alone gives "Song
                        // (1999)".
                        if (hasYear) {
                            theTitle = theTitle + ", " + theYear;
                        }
                    } else {
                        if (hasArtist) {
                            theTitle = theTitle + theArtist;
                            if (hasYear) {
                                theTitle = theTitle + ", " + theYear;
                            }
                        } else {
                            if (hasYear) {
                                theTitle = theTitle + theYear;
                            }
                        }
                    }
                    theTitle = theTitle + ")";
                }
                if (item.hasShareableUri()) {
                    if (theTitle.length() > 0) {
                        theTitle = theTitle + " ";
                    }
                    theTitle = theTitle + item.uri;
                }
                artistTrack = theTitle;
            } else {
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    artistTrack = item.uri;
                }
            }
        }

        // An empty text stays empty, so callers fall back to the app name.
        if (artistTrack.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, artistTrack);
    }

    /**
     * True for a non-null value that differs from lastBadHtml; callers pass a stream uri. Example:
     * after a failed lookup stores uri U, isNewHtml(U) is false, and the next info request shows
     * empty stats at once.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * False when the cache service is not bound or the path is null or empty. Otherwise the
     * service gives the cache path for the name, and the file system is asked whether that file
     * exists.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachePathFor(path)).exists();
    }

    /**
     * Second step of setting a sound, after write-settings is granted. The kind and index are
     * stored first, so a result that arrives later through onRequestPermissionsResult still knows
     * which track was meant.
     */
    private void setSoundWithPermission(final int soundType,
                                       final int index) {
        pendingType = soundType;
        pendingIndex = index;
        String write_external_storage_permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With storage permission already held, the sound is set at once and the pending pair is
        // cleared.
        if (ContextCompat.checkSelfPermission(this,
                write_external_storage_permission) == PackageManager.PERMISSION_GRANTED) {
            switch (soundType) {
                case 1:  // ringtone
                    setSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:  // notification
                    setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:  // alarm
                    setSound(index, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingType = -1;
            pendingIndex = -1;

            return;
        } else {
            // When the system says a rationale is due, a dialog explains first; otherwise the
            // request goes out directly. In both cases the request code is the sound kind 1, 2 or
            // 3, which onRequestPermissionsResult switches on.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    write_external_storage_permission)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // OK requests the permission and keeps the pending pair for the result;
                        // cancel, any other button or dismissing the dialog clears the pair.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1589549672_b47294ab6c.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;

                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundType);
            }
        }
    }

    /**
     * First step of setting a sound when the app may not modify system settings. That right is not
     * granted through requestPermissions: the user switches it on in the system settings screen,
     * which OK opens for this package. The result returns to onActivityResult with request code
     * 50, and that method goes on to the storage step.
     */
    private void requestWriteSettingsPermission(final int soundType,
                                                final int index) {
        pendingType = soundType;
        pendingIndex = index;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:

                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        permissionIntent.setData(Uri.parse("package:"
                                + "com.ixlerel.dev397790.app740100"));
                        startActivityForResult(permissionIntent, 50);
                        break;

                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingIndex = -1;
            }
        });
    }

    /**
     * The item id is the track position set when the menu was built; -1 carries no track and goes
     * to the superclass. Handled groups return true even when a guard skipped the action.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                // Sound entries pass two permission steps in order: write-settings first, then
                // storage inside setSoundWithPermission. Example: where canWriteSettings is false,
                // the settings screen opens, and onActivityResult resumes with the stored kind and
                // index.
                case 1:  // ringtone
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;

                case 2:  // notification
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;

                case 3:  // alarm
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;

                case 4:  // share
                    // Shares plain text built from the track; when the track yields no text, the
                    // app name inside listening_to is shared instead.
                    if (shareAllowed) {
                        Intent sharingIntent = null;
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(index);
                            if (audioItem != null) {
                                String artistTrack = buildNowPlayingText(audioItem);
                                if (artistTrack.length() == 0) {
                                    artistTrack = getString(R.string.listening_to,
                                            AppInfo.getName(this, appInfoId));
                                }
                                sharingIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT, artistTrack);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    break;

                // Download and play, only for downloadable items that are not live streams: a play
                // request for this track is wrapped in a PendingIntent and handed to the cache
                // service together with the download request.
                case 11:  // download and play
                    if (null != currentPlaylist) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if ((null != audioItem) &&
                                audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // playIndex and the load intent's request code come from separate
                            // IdGenerator.next() calls. With flags 0, a PendingIntent is reused
                            // when both the request code and the intent match, keeping the earlier
                            // extras. Distinct codes stop one request's extras from replacing
                            // another's.
                            int playIndex = IdGenerator.next();
                            Playlist curPlaylist = currentPlaylist;
                            String title = audioItem.title;
                            // The play intent names the track index, player type 0, the playlist
                            // id and the manager prefix, plus the title when it is non-empty.
                            Intent playerIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX",
                                    index);
                            playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE",
                                    0);
                            if (curPlaylist != null) {
                                playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID",
                                        curPlaylist.id);
                            }
                            playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1589549672_b47294ab6c_PlaylistManager.getActionPrefix());
                            if (null != title && !title.isEmpty()) {
                                playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);
                            }
                            // The load request for this screen's playlist file travels inside the
                            // play intent as a PendingIntent, so the play request also carries the
                            // means to load that file.
                            Intent loadIntent = Audioplayer_1589549672_b47294ab6c_PlaylistManager.createLoadIntent(
                                    this,
                                    "Audioplayer_1589549672_b47294ab6c_playlist.json"
                            );
                            PendingIntent playlistIntent = PendingIntent.getService(
                                    this,
                                    IdGenerator.next(),
                                    loadIntent,
                                    0);
                            playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
                                    playlistIntent);
                            PendingIntent pending = PendingIntent.getService(
                                    this,
                                    playIndex,
                                    playerIntent,
                                    0);
                            if (pending != null) {
                                // A bound cache service gets the request by a direct call.
                                // Otherwise a DOWNLOAD intent starts the service with the uri,
                                // AUTOPLAY true and the same pending play intent.
                                if (audioCacheService != null) {
                                    String source = audioItem.uri;
                                    boolean autoPlay = false;
                                    boolean actionToStart = true;
                                    audioCacheService.download(source, autoPlay, actionToStart, pending);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra(
                                            "com.ixlerel.dev397790.app740100.extra.FROM_URI",
                                            audioItem.uri);
                                    downloadIntent.putExtra(
                                            "com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra(
                                            "com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT",
                                            pending);
                                    startService(downloadIntent);
                                }

                                String eventName = getEventName();
                                String itemName = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Download only: the bound service is called directly, else a DOWNLOAD intent with
                // AUTOPLAY false starts it. Live streams and items that are not downloadable are
                // skipped.
                case 12:  // download
                    if (null != currentPlaylist) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if ((null != audioItem) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (null != audioCacheService) {
                                audioCacheService.downloadAudio(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.ixlerel.dev397790.app740100.extra.FROM_URI",
                                        audioItem.uri);
                                downloadIntent.putExtra(
                                        "com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                // Cancelling works only through a bound cache service; this group sends no intent.
                case 13:
                    if ((null != currentPlaylist) && (null != audioCacheService)) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (null != audioItem) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                // Groups 14 and 15 both play the chosen track.
                case 14:  // play
                case 15: {
                    playTrack(index);

                    String eventName = getEventName();
                    String itemName = getActivityTitleForAnalytics();
                    break;
                }

                // Pause acts only when the service holds this list and the chosen row is its
                // current track; for any other row nothing is sent.
                case 16:  // pause
                    if ((null != audioService) && (null != currentPlaylist)) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean isListCurrent = currentPlaylist.isSameAs(serviceList);
                        if (!isListCurrent) {
                            break;
                        }
                        boolean isItemCurrent = currentPlaylist.isCurrentIndex(index);
                        if (!isItemCurrent) {
                            break;
                        }
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent playerIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(playerIntent);
                    }
                    break;

                case 17:  // stop
                    if ((null != audioService) && (null != currentPlaylist)) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean isListCurrent = currentPlaylist.isSameAs(serviceList);
                        if (!isListCurrent) {
                            break;
                        }
                        boolean isItemCurrent = currentPlaylist.isCurrentIndex(index);
                        if (!isItemCurrent) {
                            break;
                        }
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;

                // Rewinding the current track seeks to 0 and zeroes its stored progress; for any
                // other track only the stored progress is zeroed, which needs the cache service.
                // The rows are redrawn only when something changed.
                case 18:  // rewind
                    if ((null != audioService) && (null != currentPlaylist)) {
                        boolean changed = false;
                        Playlist serviceList = audioService.getPlaylist();
                        boolean isListCurrent = currentPlaylist.isSameAs(serviceList);
                        if (isListCurrent && currentPlaylist.isCurrentIndex(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (null != audioCacheService) {
                                audioCacheService.setItemProgress(currentPlaylist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (null != audioCacheService) {
                            audioCacheService.setItemProgress(currentPlaylist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter _adapter = recyclerView.getAdapter();
                            if (_adapter != null) {
                                _adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy by a direct call when the cache is bound, else by a
                // DELETE intent to the cache service.
                case 19:  // delete local
                    if (null != currentPlaylist) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (null == audioItem)
                            break;
                        if (null != audioCacheService) {
                            audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.ixlerel.dev397790.app740100.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.ixlerel.dev397790.app740100.extra.FROM_URI",
                                    audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                    break;

                // Stores the item and shows dialog 3; onPrepareDialog for that dialog starts the
                // lookup from trackInfoItem.
                case 6:  // track info
                    if (null != currentPlaylist) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (null == audioItem)
                            break;
                        trackInfoItem = audioItem;
                        final int DIALOG_ID_TRACK_INFO_LOADING = 3;
                        showDialog(DIALOG_ID_TRACK_INFO_LOADING);
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589549672_b47294ab6c_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Asks the shared static checker, with the "material" key.
     */
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes back from the write-settings screen that
     * requestWriteSettingsPermission opened. If the right is now held and a sound is pending, the
     * storage step runs; otherwise the pending pair is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // returning from the system "modify system settings" screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingType != -1) && (pendingIndex != -1)) {
                    setSoundWithPermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport clicks. Play plays from the list's current index, or 0 without a list. Prev and
     * next go to the service only while it plays this list; otherwise they only move this list's
     * selection and redraw the rows, without starting playback.
     */
    public void onClick(View view) {
        final View _view = view;
        if (_view != null) {
            int viewId = _view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Handing over the list on each play click makes the service play this
                    // screen's list even when it held another.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    Intent playerIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = 0;
                    if (currentPlaylist != null) {
                        trackIndex = currentPlaylist.getCurrentIndex();
                    }
                    playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
                    playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                    startService(playerIntent);

                    String eventName = getEventName();
                    String itemName = getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent playerIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(playerIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent playerIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(playerIntent);
                }
            } else if (viewId == R.id.prev) {
                // isPlayingCurrent also proves audioService is non-null for the intent below.
                if (isPlayingCurrent()) {
                    final Intent playerIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(playerIntent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter _adapter = recyclerView.getAdapter();
                        if (_adapter != null) {
                            _adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrent()) {
                    final Intent playerIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(playerIntent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter _adapter = recyclerView.getAdapter();
                        if (_adapter != null) {
                            _adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new
                // mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Views and the recycler are set up before any playlist is attached, because refreshList
     * returns early without a recycler and the receivers draw into these views.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager is fetched here, before onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589549672_b47294ab6c_activity_title);

        // Inflates the controls layout into the stub; if inflation yields no view, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            int layoutResId = R.layout.music_controls;
            stub.setLayoutResource(layoutResId);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // A button may already be cached, so each lookup runs only while its field is null.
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
        View view = findViewById(R.id.prev);
        if (null != view) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.next);
        if (null != view) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_shuffle);
        if (null != view) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat);
        if (null != view) {
            view.setOnClickListener(this);
        }

        // recyclerView is used without a null check here and in later methods, so audio_main has
        // to contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appInfoId == -1) {
            appInfoId = AppInfo.getNameResId(this);
        }

        // Restores what onSaveInstanceState stored. A saved trackInfoItem means a lookup was
        // pending, so showTrackInfo turns true even if the dialog was not open.
        boolean showTrackInfo = false;
        if (null != savedInstanceState) {
            showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean startedFromNotification = false;
        Intent intentThatStartedActivity = getIntent();
        if (null != intentThatStartedActivity) {
            // The AutoPlayTrack extra counts only on a fresh start; after recreation, such as a
            // rotation, the value is -1, so playback is not restarted.
            pendingAutoPlayTrack = null == savedInstanceState
                    ? intentThatStartedActivity.getIntExtra("AutoPlayTrack", -1) : -1;
            startedFromNotification = intentThatStartedActivity.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch from inside the app gives true; a launch with fromNotification
        // set to true, or any recreation, gives false.
        autoPlayOnStart = ((null == savedInstanceState) && !startedFromNotification);

        // The manager is still loading from an earlier start, so no second load is sent; its
        // broadcasts arrive through the receivers that onStart registers. Expandability is
        // recomputed only on a fresh start, because a recreated screen has it from the saved
        // state.
        if (Audioplayer_1589549672_b47294ab6c_PlaylistManager.isLoading(this)) {
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589549672_b47294ab6c_track_types,
                        R.array.Audioplayer_1589549672_b47294ab6c_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1589549672_b47294ab6c_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        } else {
            // With the manager idle, an expandable list is requested from the manager and arrives
            // later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; any other list is built
            // here from the resource arrays at once.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1589549672_b47294ab6c_track_types,
                    R.array.Audioplayer_1589549672_b47294ab6c_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 86,400,000 ms, which is 24 hours, in the normal case, and 0 when
                // a track info dialog was open or loading.
                long maxAgeMillisecs = (!showingTrackInfo && !showTrackInfo) ? 86400000L : 0L;
                Intent listIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1589549672_b47294ab6c_PlaylistManager.class);
                listIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
                        "Audioplayer_1589549672_b47294ab6c_playlist.json");
                listIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillisecs);
                startService(listIntent);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // id, source and ownerClassName match the values set in expandPlaylist.
                builder.id = "Audioplayer_1589549672_b47294ab6c/playlist_9";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1589549672_b47294ab6c_track_files,
                        R.array.Audioplayer_1589549672_b47294ab6c_track_titles,
                        R.array.Audioplayer_1589549672_b47294ab6c_track_descriptions,
                        R.array.Audioplayer_1589549672_b47294ab6c_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                currentPlaylist = resourceBuilder.build();
                refreshList();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        Display current =
                ((WindowManager) getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (current != null) {
            lastRotation = current.getRotation();
        }

        // -1 means there is no swatch yet, so colors come from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyToolbarColors(-1);

    }

    /**
     * Builds the managed dialogs: 2 shows the track info, 3 is the spinner while it loads. The ids
     * also appear as literals or local constants in onPrepareDialog, prepareTrackInfo and the
     * callbacks, so a change has to reach all of them.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        final int DIALOG_ID_TRACK_INFO_SHOW = 2;
        final int DIALOG_ID_TRACK_INFO_LOADING = 3;
        switch (id) {
            case DIALOG_ID_TRACK_INFO_SHOW:
                // The view is kept in trackInfoView because onPrepareDialog fills it each time the
                // dialog is shown.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = (
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.audio_context_menu_track_info)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    // Closing by OK or by cancel clears showingTrackInfo, so the
                                    // dialog is not marked as open in the saved state.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                                .create()
                );
                break;

            case DIALOG_ID_TRACK_INFO_LOADING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            // Cancelling the spinner stops the lookup and clears trackInfoItem,
                            // which makes a late callback only remove the dialog.
                            public void onCancel(DialogInterface dlg) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    trackInfoItem = null;
                                    removeDialog(DIALOG_ID_TRACK_INFO_LOADING);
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
     * share is pinned to the toolbar, refresh is kept only when needRefreshAction is set, and a
     * refresh progress asked for before the menu existed starts now that refreshItem is set.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu,
                false);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a pending lookup and drops the item and service references before the superclass
     * tears down.
     */
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Options menu actions. Repeat entries need a list and otherwise fall to the superclass; the
     * shuffle entries leave handled false, so the result comes from the superclass even after the
     * mode changes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Each selection shows only the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    RepeatMode mode = RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    RepeatMode mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    RepeatMode mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                // mode is declared in this case and reused by the next one, since every case
                // shares the scope of the switch block.
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                break;

            case R.id.shuffle_mode_on:
                mode = ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            // Share text comes from a prepared service as listening_to around its now-playing
            // text, unless that reads no_track, plus the current item's uri when it is shareable.
            // Without a prepared service it comes from the list's current item through
            // buildNowPlayingText, and failing both it is listening_to with the app name.
            case R.id.share:
                String songTitle = "";
                Intent sharingIntent = null;
                if (audioService != null && audioService.isPrepared()) {
                    String theTitle = audioService.getNowPlayingText();
                    if (theTitle != null && (theTitle.length() > 0) && !theTitle.equals(getString(R.string.no_track))) {
                        songTitle = getString(R.string.listening_to, theTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (songTitle.length() > 0) {
                            songTitle = songTitle + " ";
                        }
                        songTitle = songTitle + audioItem.uri;
                    }
                } else {
                    if ((null != currentPlaylist) && (currentPlaylist.getCurrentIndex() != -1)) {
                        songTitle = buildNowPlayingText(currentPlaylist.getCurrentItem());
                    }
                }
                if (songTitle.length() == 0) {
                    songTitle = getString(R.string.listening_to,
                            AppInfo.getName(this, appInfoId));
                }
                sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        songTitle);
                startActivity(sharingIntent);
                handled = true;
                break;

            // Saves the scroll position before the list is replaced by the expanded one.
            case R.id.refresh:
                saveListIndex();
                expandPlaylist();

                String eventName = getEventName();
                String itemName = getActivityTitleForAnalytics();

                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and the current track each time the screen leaves the front.
     */
    public void onPause() {
        super.onPause();

        saveListIndex();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the lookup for trackInfoItem.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        final int DIALOG_ID_TRACK_INFO_SHOW = 2;
        final int DIALOG_ID_TRACK_INFO_LOADING = 3;
        switch (id) {
            case DIALOG_ID_TRACK_INFO_SHOW:
                // The view is filled only while showingTrackInfo is true and the view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (null != titleText) {
                        titleText
                                .setText((trackInfoTitle != null) && (trackInfoTitle
                                                .length() > 0) ?
                                        trackInfoTitle :
                                        getString(R.string.track_has_no_title));
                    }
                    // Each section (artist, album, year, listener stats, description) has a
                    // heading, a divider and a text view, all shown for a non-empty value and all
                    // gone for a null or empty one.
                    View viewItem = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView theView = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && (trackInfoArtist.length() > 0)) {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (theView != null) {
                            theView
                                    .setText(trackInfoArtist);
                            theView
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.GONE);
                        }
                        if (theView != null) {
                            theView.setVisibility(View.GONE);
                        }
                    }
                    viewItem = trackInfoView
                            .findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    theView = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && (trackInfoAlbum.length() > 0)) {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (theView != null) {
                            theView
                                    .setText(trackInfoAlbum);
                            theView
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.GONE);
                        }
                        if (theView != null) {
                            theView.setVisibility(View.GONE);
                        }
                    }
                    viewItem = trackInfoView
                            .findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    theView = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && (trackInfoYear.length() > 0)) {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (theView != null) {
                            theView
                                    .setText(trackInfoYear);
                            theView
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.GONE);
                        }
                        if (theView != null) {
                            theView.setVisibility(View.GONE);
                        }
                    }
                    viewItem = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    theView = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && (trackInfoShoutcast.length() > 0)) {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (theView != null) {
                            theView
                                    .setText(trackInfoShoutcast);
                            theView
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.GONE);
                        }
                        if (theView != null) {
                            theView.setVisibility(View.GONE);
                        }
                    }
                    viewItem = trackInfoView
                            .findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    theView = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null && (trackInfoDescription.length() > 0)) {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (theView != null) {
                            theView
                                    .setText(trackInfoDescription);
                            theView
                                    .setVisibility(View.VISIBLE);
                            // The saved scroll is applied in a posted runnable, so it runs after
                            // the description text has been laid out.
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView
                                            .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView
                                        .post(new Runnable() {

                                            public void run() {
                                                scrollView
                                                        .scrollTo(0,
                                                                trackInfoScrollY);
                                            }
                                        });
                            }
                        }
                    } else {
                        if (viewItem != null) {
                            viewItem
                                    .setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView
                                    .setVisibility(View.GONE);
                        }
                        if (theView != null) {
                            theView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_ID_TRACK_INFO_LOADING:
                // A live stream gets listener stats through RemoteInfoTask2, unless its uri failed
                // before, in which case empty stats show at once. Any other item reads its tags
                // through AssetInfoTask, from an asset file descriptor or from the uri string.
                final AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        if (isNewHtml(audioItem.uri)) {
                            trackInfoItem = audioItem;
                            RemoteInfoCallback statsCallback =
                                    new RemoteInfoCallback(this, audioItem);
                            RemoteInfoTask2 statsTask = new RemoteInfoTask2(statsCallback);
                            trackInfoTask = statsTask;
                            statsTask
                                    .execute(new String[] { audioItem.uri });
                        } else {
                            ListenerStats stats = ListenerStats.empty();
                            prepareTrackInfo(audioItem, stats);
                        }
                    } else {
                        trackInfoItem = audioItem;
                        AssetInfoCallback audioCallback = new AssetInfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(audioCallback);
                            trackInfoTask = assetTask;
                            try {
                                // An asset inside a playlist folder is opened by path: folder
                                // "music" with uri "a.mp3" gives "music/a.mp3"; a null or empty
                                // folder leaves the uri as it is.
                                String assetFile = audioItem.uri;
                                String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    assetFile = folder + "/" + assetFile;
                                }
                                AssetFileDescriptor afd =
                                        getAssets().openFd(assetFile);
                                assetTask.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                // When the open fails, the lookup state is cleared and the
                                // spinner's removal is posted, so it runs after the current show
                                // call returns.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new AssetLoadFailure(this));
                                }
                            }
                        } else {
                            AssetInfoTask remoteTask = new AssetInfoTask(audioCallback);
                            trackInfoTask = remoteTask;
                            remoteTask
                                    .execute(new String[] { audioItem.uri });
                        }
                    }
                } else {
                    // With no item there is nothing to look up, so the spinner's removal is posted
                    // the same way.
                    if (handler != null) {
                        handler.post(new TrackInfoMissing(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens, because
     * taps on the indicators can change the modes between openings.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        int id;
        if (null != menuitem) {
            SubMenu submenu = menuitem.getSubMenu();
            if (null != submenu) {
                id = getShuffleMode() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem smenuitem = submenu.findItem(id);
                if (null != smenuitem) {
                    smenuitem.setChecked(true);
                }
            }
        }
        menuitem = menu.findItem(R.id.repeat_mode);
        if (null != menuitem) {
            SubMenu submenu = menuitem.getSubMenu();
            if (null != submenu) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem smenuitem = submenu.findItem(id);
                if (null != smenuitem) {
                    smenuitem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the sound kinds set by setSoundWithPermission, and on a grant the
     * stored pendingIndex names the track. Any result, grant or denial, clears the pending pair.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:  // ringtone
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:  // notification
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:  // alarm
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Coming back to an expandable playlist screen calls AdManager.reload.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    public void onResume() {
        super.onResume();

    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * mark.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys mirror those read in onCreate, including the spelling "LastBad7Html". trackInfoItem
     * is saved only while a lookup is pending, and the scroll is read from the live view only
     * while the dialog is open; otherwise that key is absent and onCreate restores 0.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                        trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services once per start and registers the three receivers; onStop undoes each of
     * these steps.
     */
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // The player is bound with a START intent carrying player type 0. cacheBound keeps the
        // return value of bindService, so onStop unbinds the cache only when binding succeeded.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null; onStop unregisters it and
        // nulls the field, so start and stop stay paired.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the service connects this shows the empty no_track state; onServiceConnected
        // calls it again.
        updateSeekBar();
    }

    /**
     * Saves an expandable list unless the manager is already saving, then cancels the cache sync,
     * unbinds and unregisters.
     */
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1589549672_b47294ab6c_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        resetBlink();

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // With seekBar null the one-second progressUpdater stops posting itself, and the next
        // updateSeekBar and setTrackTitle look the views up again.
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * -1 means the swatch gave no background color, so the controls keep theirs; the font color
     * goes on to applyToolbarColors either way.
     */
    protected void onToolbarSwatchReady(int toolbarBgColor, int font_color) {
        if (toolbarBgColor != -1) {
            toolbarColor = toolbarBgColor;
            LinearLayout player = (LinearLayout) findViewById(R.id.music_controls);
            if (null != player) {
                player.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(font_color);
    }

    protected void onUserLeaveHint() {

    }

    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A font_color of -1 takes the primary text color of the toolbar theme; if that attribute does
     * not resolve, accentColor stays as it was. dimColor is then the theme's inactive shade of
     * accentColor, or accentColor itself without a theme. The indicators get the dim tint here
     * until their update methods tint them again.
     */
    private void applyToolbarColors(int font_color) {
        int newFontColor = font_color;
        if (newFontColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this,
                    R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                newFontColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                accentColor = newFontColor;
            }
        } else {
            accentColor = newFontColor;
        }

        dimColor = accentColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this,
                R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            dimColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }

        ImageView image = (ImageView) findViewById(R.id.play);
        if (null != image) {
            image.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.pause);
        if (null != image) {
            image.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (null != textView) {
            textView.setTextColor(accentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (null != textView) {
            textView.setTextColor(accentColor);
        }

        image = (ImageView) findViewById(R.id.prev);
        if (null != image) {
            image.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.next);
        if (null != image) {
            image.setColorFilter(accentColor,
                    PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (null != image) {
            image.setColorFilter(dimColor,
                    PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.indicator_repeat);
        if (null != image) {
            image.setColorFilter(dimColor,
                    PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (null != textView) {
            textView.setTextColor(accentColor);
        }
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays. The manager's current list is
     * first set to one built with only this screen's id, source, modes and owner.
     * SAVE_AFTER_EXPANDING is set to true, and the EXPANDED handler has no save step of its own.
     */
    private void expandPlaylist() {
        Intent watchListIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589549672_b47294ab6c_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1589549672_b47294ab6c/playlist_9";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1589549672_b47294ab6c_PlaylistManager.setCurrentPlaylist(builder.build());
        watchListIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589549672_b47294ab6c_track_files);
        watchListIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589549672_b47294ab6c_track_titles);
        watchListIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589549672_b47294ab6c_track_descriptions);
        watchListIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589549672_b47294ab6c_track_types);
        watchListIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589549672_b47294ab6c_playlist.json");
        watchListIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(watchListIntent);
        startRefreshProgress();
    }

    /**
     * Attaches currentPlaylist to the recycler, creating the adapter on first use, restores the
     * saved scroll, then runs the same one-time auto-play check as onServiceConnected when the
     * service is already bound. Example: pendingAutoPlayTrack 2 with a stopped service plays track
     * 2 and clears both requests.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            int trackRowLayoutId = R.layout.audio_list_row_audioplayer_1589549672_b47294ab6c;
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                    this, this, currentPlaylist, trackRowLayoutId);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }

        restoreListIndex();

        if (currentPlaylist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
                autoPlayOnStart = false;
            } else if (autoPlayOnStart) {
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                autoPlayOnStart = false;
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this named file, while the scroll and current track go to
     * getPreferences, which is private to this activity class.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Hands a newly loaded list to the service while keeping its place. If the service's list is
     * neither isEqualTo the old currentPlaylist nor isSameAs the new one, the service plays
     * something else and is left alone.
     */
    private void setLoadedPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (!serviceList.isEqualTo(currentPlaylist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // keep the track the service is on selected in the new list
                    int index = serviceList.getCurrentIndex();
                    // The service index counts only when it points at the item the service is
                    // playing; otherwise that item is searched in the new list by identity, then
                    // by uri. Example: the loaded file put another item at index 3, so indexOf
                    // finds the playing one at 5 instead.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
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
                // Whenever the service has a list, the new list takes the service's playback
                // state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Preferences win. getSavedRepeatMode returns a value whenever the preferences exist,
     * defaulting to OFF, so the list and service fallbacks apply only when getAudioPrefs returns
     * null.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode savedMode = getSavedRepeatMode();
        if (savedMode == null) {
            savedMode = RepeatMode.OFF;
            if (currentPlaylist != null) {
                savedMode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                savedMode = audioService.getRepeatMode();
            }
        }
        return savedMode;
    }

    /**
     * Same order as getRepeatMode: preferences, then this list, then the service, with SEQUENTIAL
     * as the last default.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode savedMode = getSavedShuffleMode();
        if (savedMode == null) {
            savedMode = ShuffleMode.SEQUENTIAL;
            if (currentPlaylist != null) {
                savedMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                savedMode = audioService.getShuffleMode();
            }
        }
        return savedMode;
    }

    /**
     * valueOf throws if the stored name is not a RepeatMode constant.
     */
    private RepeatMode getSavedRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (null != prefs) {
            String modeName = prefs.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        return mode;
    }

    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (null != prefs) {
            String modeName = prefs.getString(
                    "PLAYLIST_MODE",
                    ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(modeName);
        }
        return mode;
    }

    /**
     * Scrolls to the first fully visible row that saveListIndex stored, or to 0 when nothing was
     * stored.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (null != prefs) {

            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, with 0 when no row is fully visible and the manager
     * reports -1, plus the list's playback state and current index. commit writes synchronously,
     * so the values are stored before onPause returns.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (null != prefs) {
                SharedPreferences.Editor edit = prefs.edit();
                if (null != edit) {
                    edit.putInt("listIndex", index);
                    if (currentPlaylist != null) {
                        String state = currentPlaylist.playbackState.name();
                        edit.putString("playerState", state);
                        index = currentPlaylist.getCurrentIndex();
                        edit.putInt("currentTrack", index);
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Finds the seek bar again if onStop cleared it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Plays a track through the service. The index is set on the list first, so the service, once
     * handed this list, starts on it. Nothing happens without a service or when the adapter has no
     * item at that index; if the connection dropped, the play intent is also used to bind again.
     */
    private void playTrack(int trackIndex) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (null != adapter) {
            audioItem = (AudioItem) ((PlaylistAdapter) adapter)
                    .getItem(trackIndex);
        }
        if (null != audioItem) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);
                final Intent playerIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                playerIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX",
                        trackIndex);
                startService(playerIntent);
                // With titleView null, the next updateSeekBar replaces the title even when it
                // holds an error text.
                titleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playerIntent, playerConnection,
                            BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Passes the list to the manager through setCurrentPlaylist before the intent asks it to save
     * under this screen's file name.
     */
    private void savePlaylistFile() {
        Intent playlistIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589549672_b47294ab6c_PlaylistManager.class);
        playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589549672_b47294ab6c_playlist.json");
        Audioplayer_1589549672_b47294ab6c_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(playlistIntent);
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument; the back key or
     * a touch outside goes to cancelListener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Applies the mode to this list, the service's list and the preferences. SHUFFLE shuffles this
     * list; the service's list is shuffled only when hasSameOrder reports an order different from
     * this list, or when this screen has no list. Switching to SEQUENTIAL leaves both orders as
     * they are.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                boolean isCurrent = false;
                if (currentPlaylist != null) {
                    isCurrent = (!serviceList.hasSameOrder(currentPlaylist));
                } else {
                    isCurrent = true;
                }
                if (isCurrent) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getAudioPrefs();
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putString("PLAYLIST_MODE",
                        shuffleMode.name());
                edit.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * The service is told first, then this list; the mode is saved under REPEAT_MODE, which
     * getRepeatMode reads before any other source.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putString("REPEAT_MODE",
                        repeatMode.name());
                edit.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Stops the blink and leaves the elapsed time visible; it does nothing until the time view has
     * been found.
     */
    private void resetBlink() {
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // blinks the elapsed time while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable() {

        @Override
        public void run() {
            // Field initializers run during construction, so blinker exists before any service
            // callback uses it. Each tick shows or hides the view and flips blinkVisible, and
            // without the view a tick does nothing.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Pause shows only when the caller says playing and the service holds this list. Example:
     * isPlaying true while the service plays another list still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = !(!isPlaying || !isPlayingCurrent());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True when the service is bound and holds a list that isSameAs currentPlaylist; false when
     * either of them is null.
     */
    private boolean isPlayingCurrent() {
        return audioService != null && currentPlaylist != null
                && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Without the menu item yet, the request is kept in startProgressWhenReady for
     * onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        boolean start = true;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            start = false;
        }
        startProgressWhenReady = start;
    }

    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the position and elapsed time and posts itself again every 1000 ms while the
     * service plays, so the loop ends by itself on pause or stop, or once onStop clears seekBar. A
     * position of -1 is put on the bar unchanged and shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {

        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int nPos = audioService.getCurrentPosition();
                    if (nPos != -1) {
                        seekBar.setProgress(nPos);
                        String currentTime = TimeFormatter.format(nPos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(nPos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        long delayMillis = 1000L;
                        seekBar.postDelayed(progressUpdater, delayMillis);
                    }
                }
            }

        }
    };

    /**
     * Before Build.VERSION_CODES.M (API 23) writing system settings needs no runtime grant, so the
     * method reports true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, a device
     * without a phone radio, gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only or absent storage counts as none.
     */
    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Finds the seek bar again on each call, then either ties it to the service's track or resets
     * the whole control area. With the service on this list and prepared, the max is the duration,
     * the title and times are set, and the one-second updater starts while playing. Otherwise the
     * bar is disabled and the times, title and buttons show the no-track state.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrent()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // A cached title view keeps its text unless statusText is null or reads
                    // no_track, so an error message from the service is not overwritten; a null
                    // titleView, after onStop or playTrack, always takes the now-playing text.
                    if (titleView != null) {
                        if ((statusText == null) ||
                                statusText.equals(getString(R.string.no_track))) {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                    } else {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int pos = audioService.getCurrentPosition();
                    // -1 marks an unknown position or duration and is shown as 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        String positionString = TimeFormatter.format(pos);
                        setCurrentTime(positionString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1) {
                        String totalString = TimeFormatter.format(total);
                        setTotalTime(totalString);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is set on each call. Only user drags seek, and only while the
                // service still holds this list, but the elapsed time follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(
                            SeekBar seekBar) {
                    }

                    public void onProgressChanged(
                            SeekBar seekBar,
                            int progress,
                            boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrent()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();
                RecyclerView.Adapter _adapter = recyclerView.getAdapter();
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with accentColor; SEQUENTIAL sets the
     * shuffle icon and tints it with dimColor.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        int colorId = dimColor;
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (null != imageButton) {
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorId = dimColor;
                    break;
                case SHUFFLE:
                    colorId = accentColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(colorId,
                            PorterDuff.Mode.SRC_IN);
                    return;
            }

            imageButton.setColorFilter(colorId,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF shows the repeat icon in the dim tint, ONE_TRACK the repeat-one icon in the accent tint,
     * and ALL_TRACKS the repeat icon, which also ends in the accent tint after the switch.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        int colorId = dimColor;
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (null != imageView) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorId = dimColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorId = accentColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int currentColor = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    imageView.setColorFilter(currentColor);
                    colorId = accentColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView
                            .setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
                    return;
            }

            imageView
                    .setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * statusText changes even when the view is missing, so the title reaches the saved state and
     * the no_track comparisons read the latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Null or empty messages are skipped; the toast is created once with empty text and reused
     * after that.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Checks run in order, each ending with a toast when it fails: mounted storage, a list, a
     * valid index with an item, not a live stream, and telephony for ringtones. The item, the
     * list's folder and the RingtoneManager type then go to SetRingtoneService.
     */
    private void setSound(int position, int ringtoneType) {
        if (!hasExternalStorage()) {
            Toast.makeText(this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        Playlist selectedList = currentPlaylist;
        if (selectedList != null) {
            AudioItem audioItem = null;
            if (selectedList.isValidIndex(position)) {
                audioItem = selectedList.getItem(position);
            } else {
                audioItem = null;
            }
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if ((!hasTelephony())
                        && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                ringtoneIntent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", audioItem);
                ringtoneIntent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER",
                        selectedList.folder);
                ringtoneIntent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                startService(ringtoneIntent);
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Result of a live stream lookup. Clearing trackInfoTask and trackInfoItem first marks the
     * lookup as finished. The dialog work is posted to handler, so the spinner is removed and
     * dialog 2 shown on the main thread.
     */
    void prepareTrackInfo(final AudioItem item,
                                  final ListenerStats stats) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                public void run() {
                    removeDialog(3);
                    String shoutcast = "";
                    // Stats count only when they are non-null and not the shared empty instance,
                    // compared by reference. A non-empty song title goes under the item title
                    // after a blank line: "Radio", two line separators, then "Song".
                    if ((stats != null) && (stats != ListenerStats.empty())) {
                        String lineSep = System
                                .getProperty("line.separator");
                        trackInfoTitle = (stats
                                .getSongTitle().length() > 0) ?
                                item.title +
                                        lineSep +
                                        lineSep +
                                        stats
                                                .getSongTitle() :
                                item.title;
                        // Online or offline follows status != 0, then current and unique
                        // listeners, peak, max and bitrate, one per line.
                        shoutcast =
                                getString(stats.status !=
                                        0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) +
                                        lineSep +
                                        getString(R.string.metadata_current_listeners,
                                                stats.currentListeners, stats.uniqueListeners) +
                                        lineSep +
                                        getString(R.string.metadata_peak_listeners,
                                                stats.peakListeners) +
                                        lineSep +
                                        getString(R.string.metadata_max_listeners,
                                                stats.maxListeners) +
                                        lineSep +
                                        getString(R.string.metadata_bitrate,
                                                stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Streams have no tag data, so artist, album and year are emptied and their
                    // sections hide.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    final int DIALOG_ID_TRACK_INFO_SHOW = 2;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO_SHOW);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /** Clears the finished lookup, as prepareTrackInfo does first. */
    void cancelTrackInfoRequest() {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /**
     * Only resets the saved scroll, so the next dialog 2 opens at the top.
     */
    void formatTrackInfo() {
        trackInfoScrollY = 0;
    }

    /** Nothing to do: dialog 2 is filled by onPrepareDialog. */
    void prepareTrackInfoDialog() {
    }

    /**
     * Posted when dialog 3 has no item to look up, and removes the spinner. The weak reference
     * lets a destroyed activity be collected while the runnable waits in the queue.
     */
    static class TrackInfoMissing implements Runnable {

        WeakReference<Audioplayer_1589549672_b47294ab6c> activityRef;

        TrackInfoMissing(Audioplayer_1589549672_b47294ab6c activity) {
            final WeakReference<Audioplayer_1589549672_b47294ab6c> atrackReference =
                    new WeakReference<Audioplayer_1589549672_b47294ab6c>(activity);
            activityRef = atrackReference;
        }

        public void run() {
            final Audioplayer_1589549672_b47294ab6c activity = activityRef.get();
            if (null != activity) {
                activity.removeDialog(3);
            }
        }
    }

    /**
     * Posted after an asset fails to open; removes the spinner under the same weak-reference rule.
     */
    static class AssetLoadFailure implements Runnable {

        WeakReference<Audioplayer_1589549672_b47294ab6c> activityRef;

        AssetLoadFailure(Audioplayer_1589549672_b47294ab6c activity) {
            final WeakReference<Audioplayer_1589549672_b47294ab6c> rActivity =
                    new WeakReference<Audioplayer_1589549672_b47294ab6c>(
                            activity);
            activityRef = rActivity;
        }

        public void run() {
            final Audioplayer_1589549672_b47294ab6c activity = activityRef.get();
            if (activity != null) {
                activity.removeDialog(3);
            }
        }
    }

    /**
     * Receives stream stats. A null trackInfoItem means the spinner was cancelled, so only the
     * dialog is removed. The item is captured at construction, so the result is shown for the
     * track the lookup started with.
     */
    static class RemoteInfoCallback implements RemoteInfoTask2.Listener {

        WeakReference<Audioplayer_1589549672_b47294ab6c> activityRef;
        AudioItem item;

        RemoteInfoCallback(Audioplayer_1589549672_b47294ab6c activity, AudioItem item) {
            final WeakReference<Audioplayer_1589549672_b47294ab6c> actReference =
                    new WeakReference<Audioplayer_1589549672_b47294ab6c>(
                            activity);
            activityRef = actReference;
            this.item = item;
        }

        @Override
        public void onLoaded(ListenerStats stats) {
            final Audioplayer_1589549672_b47294ab6c activity = activityRef.get();
            if (activity != null && activity.trackInfoItem != null) {
                // remember the stream so it is not queried again
                if (stats == null) {
                    activity.lastBadHtml = item.uri;
                }
                activity.prepareTrackInfo(item, stats);
            } else {
                if (activity != null) {
                    activity.removeDialog(3);
                }
            }
        }
    }

    /**
     * Receives tag data for files and assets. A null info leaves title, album, artist and year
     * null, so the title falls back to the item's own title and the other sections hide. A null
     * trackInfoItem, left by a cancel, only removes the spinner.
     */
    static class AssetInfoCallback implements TrackInfoCallback {

        WeakReference<Audioplayer_1589549672_b47294ab6c> activityRef;
        AudioItem item;

        AssetInfoCallback(Audioplayer_1589549672_b47294ab6c activity, AudioItem item) {
            final WeakReference<Audioplayer_1589549672_b47294ab6c> actReference =
                    new WeakReference<Audioplayer_1589549672_b47294ab6c>(
                            activity);
            activityRef = actReference;
            this.item = item;
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            String title = info != null ? info.title : null, album = info != null ? info.album : null,
                    artist = info != null ? info.artist : null, year = info != null ? info.year : null;
            final Audioplayer_1589549672_b47294ab6c activity = activityRef.get();
            if (activity != null && activity.trackInfoItem != null) {
                activity.trackInfoTask = null;
                activity.trackInfoItem = null;
                activity.removeDialog(3);
                activity.trackInfoTitle = (title != null) && (title.length() > 0) ?
                        title : item.title;
                activity.trackInfoAlbum = album;
                activity.trackInfoArtist = artist;
                activity.trackInfoYear = year;
                activity.trackInfoShoutcast = "";
                activity.trackInfoDescription = item.description;
                activity.trackInfoScrollY = 0;
                activity.showingTrackInfo = true;
                activity.showDialog(2);
            } else {
                if (activity != null) {
                    activity.removeDialog(3);
                }
            }
        }
    }

    // brings the cache states of the playlist items in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute and read from the background thread without locking.
         */
        Audioplayer_1589549672_b47294ab6c activity;

        /**
         * With the player bound, each item's cache record is reconciled: a cached flag without a
         * file, or with caching off, is cleared; a DOWNLOADED record gains the flag when its file
         * exists and drops to NONE when not; queued items download when auto-download is allowed;
         * PLAYING or STREAMING on any item other than the current one becomes STOPPED; the current
         * item takes STREAMING, PLAYING or PAUSED from the service.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.currentPlaylist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isAvailable();
                boolean autoDownload = CacheSettings.canDownload();
                if (audioService != null) {
                    boolean isCurrentList = playlist.isSameAs(audioService.getPlaylist());
                    // When the service plays another list, empty() is used as the current
                    // item.
                    AudioItem currentItem = isCurrentList ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    changed = false;
                    // isCancelled in the loop condition lets the cancel from onStop end the scan
                    // between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String source = audioItem.uri;
                            boolean isCurrentItem = audioItem.matches(currentItem);
                            if (activity.audioCacheService.hasItem(source)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(source);
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(source, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(source, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(source, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.downloadAudio(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentList || !isCurrentItem)) {
                                    activity.audioCacheService.setItemStatus(source, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isCurrentList && isCurrentItem) {
                                CacheItem.CacheState newState;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A stopped player leaves the current item's record as it is.
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(source, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the player only the flag and DOWNLOADED checks run, and playback
                    // states are not touched.
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String source = audioItem.uri;
                            if (activity.audioCacheService.hasItem(source)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(source);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(source, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(source, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(source, CacheItem.CacheState.NONE);
                                    }
                                }
                                // changed is set for each item with a record that the checks above
                                // did not skip.
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // The Boolean result tells onPostExecute whether the rows need redrawing.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread; the rows are redrawn only when the scan changed something and
         * was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
