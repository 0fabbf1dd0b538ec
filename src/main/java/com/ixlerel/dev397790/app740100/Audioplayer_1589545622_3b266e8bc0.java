/*
 * Runs a playlist screen that drives playback through a bound AudioService and cache actions
 * through a bound AudioCacheService. The playlist is built from resource arrays or, for an
 * expandable playlist, loaded or expanded by the PlaylistManager service, whose results arrive as
 * local broadcasts in PlaylistManagerReceiver. Playback state, position, now-playing text and
 * errors come back as broadcasts to AudioServiceReceiver, which updates the seek bar, times, title
 * and play/pause buttons. The context menu adds track info, ringtone setting behind two permission
 * steps, sharing and cache actions. Track info uses dialog 3 to start a lookup in onPrepareDialog
 * and dialog 2 to show its fields.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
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
 * The activity is its own click listener for the control buttons and PlaylistAdapter's track-click
 * and context-menu callback. The adapter therefore calls back into onTrackClick and
 * onCreateTrackContextMenu here.
 */
public class Audioplayer_1589545622_3b266e8bc0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * Holds the last tint passed to onToolbarSwatchReady. It stays 0 until a swatch other than -1
     * arrives, and is used only to paint the music_controls background.
     */
    private int toolbarColor;

    /**
     * -1 marks "not fetched yet"; onCreate replaces it with the string resource of the app name.
     */
    int appNameResId = -1;

    /**
     * Registered in onStart for five service broadcast actions and unregistered in onStop. Every
     * broadcast is ignored unless the service's playlist is the same as this screen's, so playback
     * of another playlist never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) return;
            if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing. The sender must therefore
                // always include the name of a PlaybackState constant.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // A new track is loading. The title is refreshed from the service, the seek
                    // bar and elapsed time go back to zero, and the pause button is shown before
                    // playback actually starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    }
                    // Paused playback shows the play button and starts the blinker, which toggles
                    // the visibility of the elapsed-time view.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    // seekBar is nulled in onStop, so it is looked up again here. The title is
                    // cleared only when it shows something other than the no-track text, so that
                    // placeholder survives a stop.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws all rows, so the list reflects the new playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
                // POSITION_CHANGED is dropped while seekBar is null, which holds from onStop until
                // refreshPlayerUi looks the bar up again.
                if (seekBar == null) {
                    return;
                }
                // The position goes into the seek bar as is and TimeFormatter turns it into the
                // elapsed-time text. A missing extra counts as 0.
                int position = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track placeholder, so the title is never
                // left blank by this broadcast.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else {
                    // Keep the title cleared while the player is stopped.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            }
            else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
                // An error broadcast without a message leaves the title as it is.
                String message = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private static boolean ready = true;
    /**
     * One instance is shared by every instance of this activity. isParentReachable asks it with
     * the key "material".
     */
    private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();
    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Always yields "audio_event": the activity type lowercased plus a fixed suffix.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() { setContentView(R.layout.audio_main); }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589545622_3b266e8bc0_activity_title);
    }

    /**
     * Set in onCreate. All three receivers are registered with it in onStart and removed in
     * onStop, so service broadcasts reach this screen only while it is started.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * A tintColor of -1 leaves the controls background unchanged. rgb is always passed to
     * applyTint, where -1 means fall back to the toolbar theme's primary text colour.
     */
    @Override
    protected void onToolbarSwatchReady(int tintColor, int rgb) {
        if (tintColor != -1) {
            toolbarColor = tintColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyTint(rgb);
    }

    /**
     * Each menu item carries the track position as its item id and the action as its group id, and
     * onContextItemSelected reads them back that way. An invalid position gets no items at all. A
     * null item still gets the sound and share entries but no track-info entry.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        boolean haveValidIndex = (playlist != null && playlist.isValidIndex(position));
        if (!haveValidIndex) {
            return;
        }
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry appears only when hasTelephony holds, which includes devices where no
        // TelephonyManager is returned.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Request code for the system write-settings screen, matched in onActivityResult. It must
     * differ from the codes 1 to 3 that the storage-permission request uses.
     */
    private static final int WRITE_SETTINGS_PERMISSION_CODE = 50;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the first visible row and the playlist's state and index on every pause, so
        // restoreListScroll can return to the same row.
        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onDestroy() {
        // A running track-info lookup is cancelled and forgotten. The service binding was already
        // released in onStop, so only the references are dropped here.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on each stop, unless the PlaylistManager reports that a
        // save is already running.
        if (expandable && !Audioplayer_1589545622_3b266e8bc0_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // bindRequested covers the gap between bindService and onServiceConnected setting
        // serviceBound. A stop in that gap still unbinds both connections.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }
        stopTitleBlink();
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so the next start looks these views up again from the layout.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onStart() {
        // Binds both services at most once per start/stop cycle. Receivers are registered only if
        // onStop has removed them, so repeated starts do not register twice.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        Intent playIntent;
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 0. BIND_AUTO_CREATE creates
            // the service if needed, and playerConnection receives the instance in
            // onServiceConnected.
            playIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            String[] broadcasts = {
                    "com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED",
                    "com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED",
                    "com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED",
                    "com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED",
                    "com.ixlerel.dev397790.app740100.broadcast.ERROR"
            };
            // Builds one filter from all the action names: the first seeds the IntentFilter and
            // the loop adds the rest.
            IntentFilter filter = new IntentFilter(broadcasts[0]);
            int len = broadcasts.length;
            for (int i = 1; i < len; i++) {
                filter.addAction(broadcasts[i]);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            String[] broadcasts = {
                    "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET",
                    "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR"
            };
            IntentFilter filter = new IntentFilter(broadcasts[0]);
            int len = broadcasts.length;
            for (int i = 1; i < len; i++) {
                filter.addAction(broadcasts[i]);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            String[] broadcasts = {
                    "com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_LOADED",
                    "com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                    "com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_SAVED",
                    "com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                    "com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.ERROR"
            };
            IntentFilter filter = new IntentFilter(broadcasts[0]);
            int len = broadcasts.length;
            for (int i = 1; i < len; i++) {
                filter.addAction(broadcasts[i]);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Syncs the controls with the service right away. If no service has connected yet, this
        // shows the idle look: disabled seek bar, zero times and the no-track title.
        refreshPlayerUi();
    }

    private boolean canWriteSettings() {
        // From Android M on, writing system settings needs a grant the user gives on a system
        // screen. Earlier versions grant it at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Remembers the ringtone type and track position, then asks the user before opening the system
     * write-settings screen for this package. Cancel, any other button and dismissal all clear the
     * pending pair. OK keeps the pair, so onActivityResult can continue with it.
     */
    private void requestWriteSettingsPermission(final int type, final int position) {
        pendingRingtoneType = type;
        pendingPosition = position;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                // The package URI opens the settings screen on this app's own
                                // entry. The result returns to onActivityResult under
                                // WRITE_SETTINGS_PERMISSION_CODE.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_CODE);
                                break;

                            default:
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingPosition = -1;
                    }
                });
    }

    /**
     * The pending sound request, held across permission dialogs and system screens. -1 in either
     * field means nothing is pending. Types 1, 2 and 3 stand for ringtone, notification and alarm,
     * as setRingtoneWithPermission maps them.
     */
    private int pendingRingtoneType = -1;
    private int pendingPosition = -1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589545622_3b266e8bc0_activity_title);

        // The controls are inflated from a ViewStub. setInflatedId(NO_ID) leaves the inflated
        // layout's own root id in place instead of giving it a new one.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles them. The
        // other buttons are only wired to onClick.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Content changes do not change the RecyclerView's own size, which lets it skip relayout
        // of itself when the adapter changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getNameResId(this);
        }

        // Stays true unless a saved lookup item is restored. Together with trackInfoReady it picks
        // the max age passed to the PlaylistManager below.
        boolean showInfoNotCalled = true;
        // Reads back what onSaveInstanceState wrote. The keys must match those used there exactly.
        if (null != savedInstanceState) {
            trackInfoReady = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            showInfoNotCalled = infoItem == null;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoComment = savedInstanceState.getString("TrackInfoComment");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra counts only on a fresh start. After a recreation
            // autoPlayIndex stays -1, so a rotation does not restart a track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play on start applies only to a fresh launch that did not come from the
        // notification.
        autoPlayOnStart = (savedInstanceState == null && !fromNotification);

        // While the PlaylistManager is still busy, no second LOAD is started. The playlist is then
        // expected through PlaylistManagerReceiver when the running job broadcasts.
        if (Audioplayer_1589545622_3b266e8bc0_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                expandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589545622_3b266e8bc0_track_types,
                        R.array.Audioplayer_1589545622_3b266e8bc0_track_files);
                // After a recreation the restored expandable and needRefresh values are kept
                // instead.
                needRefresh = expandable;
            }
            if (Audioplayer_1589545622_3b266e8bc0_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            expandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1589545622_3b266e8bc0_track_types,
                    R.array.Audioplayer_1589545622_3b266e8bc0_track_files);
            // An expandable playlist is loaded asynchronously from its JSON file and gets the
            // refresh menu item. The answer comes back as PLAYLIST_LOADED, or as
            // PLAYLIST_NOT_LOADED, which triggers an expand.
            if (expandable) {
                needRefresh = true;
                // keep the cached playlist while track info is being shown or fetched
                long maxAgeMillis = (trackInfoReady || !showInfoNotCalled) ? 0 : 86400000L; // 24-hrs
                Intent load = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.action.LOAD", null, this, Audioplayer_1589545622_3b266e8bc0_PlaylistManager.class);
                load.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589545622_3b266e8bc0_playlist.json");
                load.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(load);
            } else {
                // A fixed playlist is built synchronously from four parallel resource arrays and
                // shown at once. Its id is the same string that expandPlaylist uses.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1589545622_3b266e8bc0/playlist_3";
                Playlist.PlaylistBuilder loaded = builder.fromResources(this,
                                R.array.Audioplayer_1589545622_3b266e8bc0_track_files,
                                R.array.Audioplayer_1589545622_3b266e8bc0_track_titles,
                                R.array.Audioplayer_1589545622_3b266e8bc0_track_descriptions,
                                R.array.Audioplayer_1589545622_3b266e8bc0_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                // Shuffle and repeat come from the saved preferences, so the list starts in the
                // user's last modes.
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshList();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, linearLayout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyTint use the toolbar theme's text colour until a swatch arrives.
        applyTint(-1);
    }

    @Override
    public void onClick(View v) {
        // Play, pause and stop are sent to the service as start intents. Prev and next reach the
        // service only when it plays this playlist; otherwise they just move the local selection.
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    if (null != audioService) {
                        // Play first hands this screen's playlist to the service, then starts at
                        // the playlist's current index, or at 0 when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                }
                case R.id.pause: {
                    if (null != audioService) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: {
                    if (null != audioService) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.prev: {
                    // When another playlist is playing, prev and next only change this list's
                    // current index and redraw it, without touching playback.
                    if (isPlayingCurrentPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (isPlayingCurrentPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle: {
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    // Toggles between the two modes: any mode other than SEQUENTIAL switches back
                    // to SEQUENTIAL.
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
                    // the new mode.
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
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaced in onStart by the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused for mode messages, so each message replaces the previous text rather
     * than creating another Toast.
     */
    private Toast toast = null;
    private void showToast(String text) {
        // A null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * True when a refresh animation was requested before the menu item existed.
     * onCreateOptionsMenu then starts it. It is also saved across recreation.
     */
    private boolean refreshAnimating;
    /**
     * Whether the options menu keeps the refresh item; set only for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * True while the track-info dialog has fields ready to show. OK or cancel on that dialog
     * clears it, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean trackInfoReady;

    /**
     * The list shown here. A PlaylistManager broadcast can replace it, and so can the service's
     * own instance in onServiceConnected when both are the same playlist.
     */
    private Playlist playlist;

    private static final String KEY_LIST_INDEX = "listIndex";

    private void restoreListScroll() {
        // Reads the activity's own preferences file, not the shared one from getPrefs. A missing
        // value scrolls to row 0.
        SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
        if (savedValues != null) {
            final int index = savedValues.getInt(KEY_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, returned when no row is fully visible, is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            // The same private file restoreListScroll reads.
            SharedPreferences values = getPreferences(MODE_PRIVATE);
            if (values != null) {
                SharedPreferences.Editor editor = values.edit();
                if (editor != null) {
                    editor.putInt(KEY_LIST_INDEX, index);
                    if (playlist != null) {
                        // The playback state is stored by enum name next to the current index.
                        // commit writes synchronously, so the values are on disk before onPause
                        // returns.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Keys in the shared AudioActivity preferences file. Their values are enum names written by
     * setShuffleMode and setRepeatMode.
     */
    private static final String KEY_SHUFFLE = "PLAYLIST_MODE";
    private static final String KEY_REPEAT = "REPEAT_MODE";

    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
    }

    /**
     * With a preferences object the result is never null, because a missing key yields SEQUENTIAL.
     * valueOf throws if a stored name is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences values = getPrefs();
        if (values != null) {
            mode = Playlist.ShuffleMode.valueOf(values.getString(KEY_SHUFFLE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }
    /**
     * The saved preference wins. The playlist, then the service, then SEQUENTIAL are used only
     * when no preferences object is available.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences values = getPrefs();
        if (values != null) {
            mode = Playlist.RepeatMode.valueOf(values.getString(KEY_REPEAT, Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }
    /**
     * Same lookup order as getShuffleMode, with OFF as the last default.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private void savePlaylist() {
        // The playlist goes to the PlaylistManager through setCurrentPlaylist rather than in the
        // intent. The SAVE intent carries only the file name.
        Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.action.SAVE", null, this, Audioplayer_1589545622_3b266e8bc0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589545622_3b266e8bc0_playlist.json");
        Audioplayer_1589545622_3b266e8bc0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share shows as an action with its icon when enabled and is removed otherwise.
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

        // The refresh item exists only when needRefresh is set. An animation requested before the
        // menu existed is started now that refreshItem is known.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu opens, so the checked shuffle and repeat items follow changes
        // made with the buttons.
        MenuItem subItem = menu.findItem(R.id.shuffle_mode);
        if (subItem != null) {
            SubMenu submenu = subItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int shuffleId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                subItem = submenu.findItem(shuffleId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        subItem = menu.findItem(R.id.repeat_mode);
        if (subItem != null) {
            SubMenu submenu = subItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // The off item is the default should the mode be none of the three.
                int repeatId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF: repeatId = R.id.repeat_mode_off;
                    break;
                    case ONE_TRACK: repeatId = R.id.repeat_mode_single;
                    break;
                    case ALL_TRACKS: repeatId = R.id.repeat_mode_all;
                    break;
                }
                subItem = submenu.findItem(repeatId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The lookup item is saved only while a lookup is open, and onCreate uses its presence to
        // detect one.
        if (infoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoReady);
        // The scroll offset is read live from the dialog's ScrollView only while the info dialog
        // is ready. Otherwise no offset is saved and onCreate restores 0.
        if (trackInfoReady && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", infoArtist);
        savedInstanceState.putString("TrackInfoYear", infoYear);
        savedInstanceState.putString("TrackInfoComment", infoComment);
        savedInstanceState.putString("TrackInfoDescription", infoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", expandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the sound types that setRingtoneWithPermission used as request
        // codes. A grant applies the pending track with the matching RingtoneManager type.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared for every request code, whether granted or not.
        pendingRingtoneType = -1;
        pendingPosition = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not marked handled also go to the superclass. Shuffle items act and are still
        // passed on. Repeat items act only when there is a playlist.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // The list position is saved first, because the expand replaces the playlist and
                // refreshList scrolls back to the saved row.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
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
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                String text = "";
                // Prefers the service's now-playing text plus the current item's shareable URI
                // when the service is prepared. For example, now-playing "Song" gives the
                // listening_to text for "Song", then a space and the URI.
                if (null != audioService && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                // An empty result falls back to the listening_to text with the app name.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
                }

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                handled = true;
                startActivity(share);

                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // Attaches an adapter on first use; later calls swap the playlist into the existing
        // adapter.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589545622_3b266e8bc0));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        // With both playlist and service present, one pending auto-play runs. An explicit
        // autoPlayIndex comes first, else track 0 when autoPlayOnStart is set. Either runs only
        // when the service is stopped, or paused on a different playlist.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean playingSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
                    playTrackAt(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else if (autoPlayOnStart) {
                boolean playingSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
                    playTrackAt(0);
                }
            }
            else {
                return;
            }
            // Cleared after either attempt, even when the busy service prevented playback, so a
            // later refresh does not start playing.
            autoPlayOnStart = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload ads when the activity restarts.
        if (expandable) {
            AdManager.reload();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, linearLayout);
    }

    /**
     * Tints for enabled and dimmed controls; applyTint replaces both.
     */
    private int activeTint = -536870913;
    private int inactiveTint = -536870913;

    private void applyTint(int color) {
        // For -1 the active tint becomes the toolbar theme's primary text colour. If there is no
        // toolbar theme, the previous active tint is kept.
        if (color == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
                activeTint = color;
            }
        } else {
            activeTint = color;
        }
        // Without a toolbar theme, the inactive tint equals the active one.
        inactiveTint = activeTint;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveTint = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), activeTint);
        }

        // Play, pause, prev, next and the time and title texts take the active tint. The shuffle
        // and repeat indicators start dimmed until updateShuffleIcon and updateRepeatIcon run.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(activeTint);
        }
        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(activeTint);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(activeTint);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Shuffle on only recolours the icon with the active tint. The other modes also reset
            // the drawable.
            switch (mode) {
                case SEQUENTIAL: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // Applies the mode to this playlist and, separately, to the service's playlist. Then it
        // updates the icon, saves the mode name and shows the message, if any.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist playlist_ = null;
        if (audioService != null) {
            playlist_ = audioService.getPlaylist();
        }
        if (playlist_ != null) {
            playlist_.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled only when there is no playlist here or its
                // order differs from this one, so a list whose order already matches is not
                // shuffled again.
                if (playlist != null ? !playlist_.hasSameOrder(playlist) : true) {
                    playlist_.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences values = getPrefs();
        if (values != null) {
            SharedPreferences.Editor editor = values.edit();
            if (editor != null) {
                editor.putString(KEY_SHUFFLE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // ONE_TRACK uses the repeat-one drawable. ONE_TRACK and ALL_TRACKS get the active
            // tint; OFF and any other value get the inactive one.
            switch (mode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // Unlike shuffle, the service is told through setRepeatMode rather than by editing its
        // playlist. The icon, saved preference and optional toast follow.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences values = getPrefs();
        if (values != null) {
            SharedPreferences.Editor editor = values.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setCurrentTime(String text) {
        // The view is looked up once and cached. If the layout lacks it, the text is dropped.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void startRefreshAnimation() {
        // Expands the refresh item's action view when the menu exists. Otherwise refreshAnimating
        // records the request so onCreateOptionsMenu can start it.
        boolean postpone = true;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            postpone = false;
        }
        refreshAnimating = postpone;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_PERMISSION_CODE: {
                // Back from the write-settings screen. With the grant and a complete pending pair,
                // the flow moves on to the storage-permission step; without the grant the pair is
                // dropped.
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingPosition != -1) {
                        setRingtoneWithPermission(pendingRingtoneType, pendingPosition);
                    }
                }
                else {
                    pendingRingtoneType = -1;
                    pendingPosition = -1;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null while there is no menu or the menu has no refresh item.
     */
    private MenuItem refreshItem;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private void expandPlaylist() {
        // Seeds the PlaylistManager with a playlist built only with this screen's id, source and
        // modes. It then asks the manager to expand the four resource arrays and save the result
        // to the JSON file.
        Intent expand = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589545622_3b266e8bc0_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1589545622_3b266e8bc0/playlist_3";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1589545622_3b266e8bc0_PlaylistManager.setCurrentPlaylist(builder.build());

        expand.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589545622_3b266e8bc0_track_files);
        expand.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589545622_3b266e8bc0_track_titles);
        expand.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589545622_3b266e8bc0_track_descriptions);
        expand.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589545622_3b266e8bc0_track_types);
        expand.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589545622_3b266e8bc0_playlist.json");
        expand.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand);

        // The animation runs until PLAYLIST_EXPANDED, or an ERROR broadcast with ERROR_EXPANDING,
        // stops it.
        startRefreshAnimation();
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshAnimating = false;
    }

    private boolean configChanging;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private void refreshPlayerUi() {
        // Rebuilds the control state from the service. When the service plays this playlist and is
        // prepared, the seek bar takes the duration as its max and the current position as
        // progress, and the times are filled. Otherwise everything returns to the idle look.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is used only when no title is shown yet or the no-track
                    // placeholder is up, so other text already shown, such as an error message,
                    // stays.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seconds = audioService.getCurrentPosition();
                    // A position or duration of -1 shows as 0:00.
                    if (seconds != -1) {
                        seekBar.setProgress(seconds);
                        setCurrentTime(TimeFormatter.format(seconds));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    seconds = audioService.getDuration();
                    setTotalTimeText(seconds != -1 ?  TimeFormatter.format(seconds) : "0:00");
                    if (audioService.isPlaying()) {
                        // Starts the position updater, which reposts itself every
                        // PROGRESS_UPDATE_INTERVAL milliseconds while the service is playing.
                        seekBar.postDelayed(progressUpdater, Audioplayer_1589545622_3b266e8bc0.PROGRESS_UPDATE_INTERVAL);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only when this playlist is the one playing. The
                // elapsed-time text follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null){
                            if (Audioplayer_1589545622_3b266e8bc0.this.isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private String buildNowPlayingText(AudioItem audioItem) {
        // Builds "title (album, artist, year)" from the non-empty parts, appends a shareable URI
        // and wraps the result in the listening_to string. For example, title "Song", album
        // "Live", artist "Band" and no year give "Song (Live, Band)". With none of the three parts
        // the text is just "Song".
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String track = audioItem.year;
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveTrack = (track != null && track.length() > 0);
                if (haveAlbum || haveArtist || haveTrack) {
                    text = title + " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveTrack) {
                            text += ", " + track;
                        }
                    }
                    else if (haveArtist) {
                        text += artist;
                        if (haveTrack) {
                            text += ", " + track;
                        }
                    }
                    else if (haveTrack) {
                        text += track;
                    }
                    text += ")";
                }
                else {
                    text = title;
                }

                if (audioItem.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.uri;
                }
            } else {
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        // An empty text stays empty, so callers fall back to the app name.
        if (text.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, text);
    }
    private void setRingtoneWithPermission(int type, int position) {
        // Second step of setting a sound, which needs WRITE_EXTERNAL_STORAGE. Without it, a
        // rationale dialog is shown first or the permission is requested at once. The type (1 to
        // 3) is the request code, so onRequestPermissionsResult knows which sound to set.
        pendingRingtoneType = type;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRingtoneType = -1;
                                        pendingPosition = -1;
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRingtoneType still holds the type set at the top
                                        // of this method, so it serves as the request code.
                                        ActivityCompat.requestPermissions(Audioplayer_1589545622_3b266e8bc0.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;

                                    default:
                                        pendingRingtoneType = -1;
                                        pendingPosition = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingPosition = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else {
            // With the permission already granted, the sound is set at once and the pending pair
            // cleared. A type outside 1 to 3 sets nothing.
            switch (type) {
                case 1:
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRingtoneType = -1;
            pendingPosition = -1;
        }
    }
    private static boolean isExternalStorageMounted() {
        // Storage counts as usable only in the MEDIA_MOUNTED state, so a read-only mount counts as
        // unavailable.
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    private String getRingtoneTypeName(int type) {
        // Maps a RingtoneManager type to its display name for the error toasts. Any other type
        // throws, so callers must pass one of the three.
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE counts as no phone.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    private void setItemAsSound(int position, int type) {
        // Checks, in order: mounted storage, a playlist, a valid item, not a live stream, and for
        // ringtones a phone. Each failure shows its own toast. If all pass, SetRingtoneService
        // gets the item, the playlist folder and the type, and reports back by RINGTONE_SET or
        // ERROR broadcasts.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent service = new Intent(this, SetRingtoneService.class);
                service.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
                service.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                service.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", type);
                startService(service);
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position and the group id is the action, as set in
        // onCreateTrackContextMenu. An id of -1 and any unknown group go to the superclass.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // infoItem must be set before showDialog, because showing dialog 3 runs
                        // onPrepareDialog, which starts the lookup for infoItem.
                        infoItem = audioItem;
                        showDialog(DIALOG_GETTING_INFO);
                    }
                }
                return true;
            }
            case 1: {
                // Each sound action first needs the write-settings grant. Without it the user is
                // sent to the system screen, and the flow continues in onActivityResult.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    }
                    else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    }
                    else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    }
                    else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            }
            case 4: {
                // Shares the chosen track's text, falling back to the app name when the track
                // yields no text.
                if (shareEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
                            }
                            share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            }
            case 11: {
                // download the track and play it when the download is done
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Live streams and non-downloadable items are skipped. The play intent is
                    // wrapped in a PendingIntent that the cache service can fire later, together
                    // with a second PendingIntent that reloads the saved playlist JSON. Both use
                    // fresh request codes from IdGenerator, so they stay distinct from earlier
                    // ones.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int pendingIntentId = IdGenerator.next();
                        Playlist list = playlist;
                        String title = audioItem.title;
                        Intent play = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
                        play.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", index);
                        play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                        if (list != null) {
                            play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", list.id);
                        }
                        play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589545622_3b266e8bc0_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            play.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);
                        }
                        Intent load = Audioplayer_1589545622_3b266e8bc0_PlaylistManager.createLoadIntent(this, "Audioplayer_1589545622_3b266e8bc0_playlist.json");
                        play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), load, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, pendingIntentId, play, 0);
                        if (pendingIntent != null) {
                            // The bound cache service is called directly. Before it connects, the
                            // same request goes out as a DOWNLOAD start intent carrying the
                            // autoplay extras.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            }
                            else {
                                Intent intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Download without autoplay, made directly through the bound cache service, or
                    // by a start intent when it is not bound yet.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        Intent intent;
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                        }
                        else {
                            cacheService.downloadAudio(audioItem.uri);
                            break;
                        }
                        startService(intent);
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups start playback of the chosen track.
            case 14:
            case 15: {
                playTrackAt(index);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause here, and stop in group 17, act only when the chosen row is the current
                // track of the playlist the service plays. Auto-play is switched off first.
                if (audioService != null && playlist != null) {
                    boolean activeSelection = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (activeSelection) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null) {
                    boolean activeSelection = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (activeSelection) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 18: {
                // rewind the selected track to the start
                if (audioService != null && playlist != null) {
                    // The playing track is also seeked to 0. Any other track only has its stored
                    // cache progress reset, which needs the cache service. The list is redrawn
                    // only when something changed.
                    boolean changed = false;
                    boolean activeSelection = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (activeSelection) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUri(index), 0);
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
            }
            case 19: {
                // Deletes the cached copy through the bound service, or by a DELETE start intent
                // when it is not bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                        else {
                            cacheService.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    private void playTrackAt(int index) {
        // Selects the index, hands the playlist to the service and starts PLAY at that index. The
        // item is read through the adapter, so nothing plays before refreshList has attached one,
        // or while no service is connected.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", index);
            startService(intent);

            // titleView is forgotten so refreshPlayerUi treats the title as unset and takes the
            // service's now-playing text.
            titleView = null;

            // If the service is not bound yet, the play intent is also used to bind. Otherwise the
            // controls refresh at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlayerUi();
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        // False without a service or a playlist; otherwise it is isSameAs between this playlist
        // and the service's.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of play and pause is visible. Pause shows only when playing is true and the
        // service plays this playlist.
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private ImageButton pauseButton;

    private ImageButton playButton;

    private void showPermissionDialog(final String message, DialogInterface.OnClickListener dialogClickListener, DialogInterface.OnCancelListener dialogCancelListener) {
        // OK and Cancel share one click listener, which tells them apart by which. A back press or
        // an outside tap goes to the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .setOnCancelListener(dialogCancelListener)
                .create().show();
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * LOADED and EXPANDED both adopt the manager's current playlist, reapply the saved modes, sync
     * it into the service and redraw. NOT_LOADED falls back to an expand from the resources. An
     * ERROR with status ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced. The service is pointed at the new list
                // when it had no list, or had the old version of this one.
                boolean restart = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Audioplayer_1589545622_3b266e8bc0_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncAudioServiceList(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A freshly loaded list is saved straight back. The expanded one is not saved
                    // here, because the EXPAND request already asked for a save.
                    savePlaylist();
                    if (restart) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlayerUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean restart = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Audioplayer_1589545622_3b266e8bc0_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncAudioServiceList(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (restart) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Runs even when the manager had no playlist, so the animation never outlives the
                // expand.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            }
            else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545622_3b266e8bc0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        // Hands the given playlist to the audio service, keeping the track it is playing selected.
        private void syncAudioServiceList(Playlist list) {
            if (audioService != null && list != null) {
                Playlist activeList = audioService.getPlaylist();
                if (activeList != null) {
                    // When the service's list is not equal to this screen's but is the same
                    // playlist, the playing track's index is carried over. The index is taken from
                    // the service's list if it still points at the playing item; otherwise the
                    // item is looked up in the new list, first by item and then by URI. A service
                    // list of another playlist is left untouched by the early return.
                    if (!activeList.isEqualTo(playlist)) {
                        if (!activeList.isSameAs(list)) {
                            return;
                        }
                        int playbackIndex = activeList.getCurrentIndex();
                        if (playbackIndex == -1 || !AudioItem.areSame(activeList.getItem(playbackIndex), audioService.getCurrentItem())) {
                            AudioItem current = audioService.getCurrentItem();
                            if (current != null) {
                                playbackIndex = list.indexOf(current);
                                if (playbackIndex == -1) {
                                    playbackIndex = list.indexOfUri(current.uri);
                                }
                            }
                            else {
                                playbackIndex = -1;
                            }
                        }
                        if (list.isValidIndex(playbackIndex)) {
                            list.setCurrentIndex(playbackIndex);
                        }
                    }
                    // The new list takes over the service's current playback state.
                    list.playbackState = audioService.getState();
                }

                // A service with no list yet simply receives the new one.
                audioService.setPlaylist(list);
                audioService.startIndex = 0;
            }
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the service instance from the binder's reference, refreshes the controls and
            // restarts the blink if this playlist is paused.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            refreshPlayerUi();
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist activeList = audioService.getPlaylist();
                // An empty service list is treated like no list, and it gets this playlist.
                if (activeList == null || activeList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else {
                    // When the service already holds the same playlist, this screen adopts the
                    // service's instance, so both work on one object.
                    if (playlist.isSameAs(activeList)) {
                        playlist = activeList;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(activeList);
                        }
                    }
                }

                // An explicit track wins over auto-play on start, and both flags are cleared after
                // one use.
                // Same rule as refreshList: auto-play starts only when the service is stopped, or
                // paused on a different list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayOnStart = false;
                }
                else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears serviceBound so playTrackAt binds again; the audioService reference itself is
            // kept.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the cache service instance, switches it to the shared audio_cache.dat, calls
            // mergeAndDeleteCache with this screen's own cache file name, and then starts
            // CacheSyncTask in the background.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            cacheService.switchCache("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1589545622_3b266e8bc0_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1589545622_3b266e8bc0.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingWork = null;
        }
    };

    /**
     * serviceBound is true from onServiceConnected until a disconnect or onStop. bindRequested is
     * true from bindService until onStop. Either one makes onStop unbind.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    private AudioService audioService;

    private int lastRotation = -1;

    private boolean cacheBound;
    private AudioCacheService cacheService;
    private AudioCacheApi pendingWork;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    private boolean expandable;
    /**
     * One-shot auto-play requests from onCreate; -1 means no explicit track. They are used up by
     * refreshList or onServiceConnected, whichever first has both a playlist and a service.
     */
    private boolean autoPlayOnStart;
    private int autoPlayIndex = -1;

    /**
     * All on here. They gate the context-menu entries and their handlers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // Blinks the elapsed time while playback is paused.
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = titleBlinkVisible ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Starts false, so the first tick hides the elapsed time and the next shows it.
     */
    private boolean titleBlinkVisible = false;

    private void stopTitleBlink() {
        // Leaves the elapsed time visible, whatever phase the blink stopped in. Does nothing while
        // currentTimeView has not been looked up yet.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so the runnables posted
     * through it run on the UI thread.
     */
    private final Handler handler = new Handler();

    private static final int PROGRESS_UPDATE_INTERVAL = 1000;

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself when the service is gone or seekBar was cleared in onStop.
            // A position of -1 shows 0:00.
            if (audioService == null || seekBar == null) {
                return;
            }

            int currentPosition = audioService.getCurrentPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(TimeFormatter.format(currentPosition));
            }
            else {
                seekBar.setProgress(currentPosition);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(Audioplayer_1589545622_3b266e8bc0.this.progressUpdater, Audioplayer_1589545622_3b266e8bc0.PROGRESS_UPDATE_INTERVAL);
            }
        }
    };

    private CacheSyncTask cacheSyncTask;
    private String statusText;

    /**
     * Runs off the UI thread after the cache service connects and brings each playlist item's
     * cache entry in line with its file and with the service. onPostExecute redraws the list if
     * any entry changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589545622_3b266e8bc0 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean changed = false;
            final Playlist list = activity.playlist;
            final AudioService audioService = activity.audioService;
            if (list != null && activity.cacheService != null) {
                // Read once per run, so every item is checked against the same storage and
                // download settings.
                boolean storageAvailable = CacheSettings.isAvailable();
                boolean startQueuedFileDownloads = CacheSettings.canDownload();

                String uri;
                CacheItem item;
                AudioItem playlistItem;
                int count;
                boolean keepFiles;
                boolean startQueuedDownload;

                if (audioService != null) {
                    boolean isPlayingSameTrack = list.isSameAs(audioService.getPlaylist());
                    // When another playlist is playing, current is an empty item, so no row here
                    // counts as current.
                    AudioItem current = isPlayingSameTrack ? audioService.getCurrentItem() : AudioItem.empty();
                    boolean isCurrent;
                    count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) break;
                        playlistItem = list.getItem(i);
                        if (playlistItem != null) {
                            uri = playlistItem.uri;
                            isCurrent = playlistItem.matches(current);
                            if (activity.cacheService.hasItem(uri)) {
                                item = activity.cacheService.getCacheItem(uri);
                                if (item.cached) {
                                    // A cached entry keeps its flag only if storage is available
                                    // and its named file exists at the cache path; otherwise the
                                    // flag is cleared.
                                    keepFiles = storageAvailable && activity.cacheService != null && item.fileName != null &&
                                            item.fileName.length() > 0 && new File(activity.cacheService.getCachePathFor(item.fileName)).exists();
                                    if (!keepFiles) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A finished download whose file exists gets its cached flag
                                    // set. A missing file resets the entry to NONE.
                                    keepFiles = storageAvailable && activity.cacheService != null && item.fileName != null &&
                                            item.fileName.length() > 0 && new File(activity.cacheService.getCachePathFor(item.fileName)).exists();
                                    if (keepFiles) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = item.state;
                                // Queued entries start downloading only when CacheSettings allows
                                // it and the item is downloadable and not a live stream.
                                startQueuedDownload = startQueuedFileDownloads && state == CacheItem.CacheState.QUEUED;
                                if (startQueuedDownload) {
                                    if (playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                                        activity.cacheService.downloadAudio(playlistItem.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on anything other than the
                                    // service's current item of this playlist is downgraded to
                                    // STOPPED.
                                    if (!isPlayingSameTrack || !isCurrent) {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item gets STREAMING or PLAYING from the service, or
                            // PAUSED. Any other service state leaves its status as it is.
                            if (isPlayingSameTrack && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (audioService.isPaused()) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // without the audio service only the download flags are reconciled
                    count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) break;
                        playlistItem = list.getItem(i);
                        if (playlistItem != null) {
                            uri = playlistItem.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                item = activity.cacheService.getCacheItem(uri);
                                if (item.cached) {
                                    keepFiles = storageAvailable && activity.cacheService != null && item.fileName != null &&
                                            item.fileName.length() > 0 && new File(activity.cacheService.getCachePathFor(item.fileName)).exists();
                                    if (!keepFiles) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    keepFiles = storageAvailable && activity.cacheService != null && item.fileName != null &&
                                            item.fileName.length() > 0 && new File(activity.cacheService.getCachePathFor(item.fileName)).exists();
                                    if (keepFiles) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object object) {
            Boolean changed = (Boolean) object;
            // Redraws only when the run changed an entry and was not cancelled; onStop cancels the
            // task.
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Contents of the track-info dialog. startTrackInfo or the lookup callbacks write them,
     * onPrepareDialog reads them, and they are saved across recreation. infoComment holds the
     * stats text.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoComment;
    String infoDescription;
    int infoScrollY;
    /**
     * The inflated dialog content, created in onCreateDialog each time dialog 2 is built.
     */
    private View infoView;
    /**
     * The item whose info is being fetched. It is set while a lookup is open and saved, so
     * onCreate knows one was in progress.
     */
    AudioItem infoItem;
    /**
     * The running lookup, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * URL whose stats lookup last failed with code -3 or -1. It is volatile, so a write from any
     * thread is seen by the next isNewBadHtml check.
     */
    volatile String lastBadHtml;

    void startTrackInfo(final AudioItem item, final ListenerStats stats) {
        // Forgets the lookup and posts the dialog work to the handler's thread, so this may be
        // called from a task's callback.
        infoTask = null;
        infoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_INFO);

                    String shoutcastInfo;
                    String trackTitle;
                    String EOL = System.getProperty("line.separator");
                    // Without stats, meaning null or the shared empty instance by identity, only
                    // the item title is shown. Otherwise the song title follows the item title
                    // after a blank line, and the comment field lists status, listeners, peak, max
                    // and bitrate, one per line.
                    if (stats == null || stats == ListenerStats.empty()) {
                        trackTitle = item.title;
                        shoutcastInfo = "";
                    } else {
                        if (stats.getSongTitle().length() > 0) {
                            trackTitle = item.title + EOL + EOL + stats.getSongTitle();
                        }
                        else {
                            trackTitle = item.title;
                        }
                        // A status of 0 counts as offline; any other value counts as online.
                        shoutcastInfo = (stats.status != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        shoutcastInfo += EOL + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
                        shoutcastInfo += EOL + getString(R.string.metadata_peak_listeners, stats.peakListeners);
                        shoutcastInfo += EOL + getString(R.string.metadata_max_listeners, stats.maxListeners);
                        shoutcastInfo += EOL + getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    infoTitle = trackTitle;
                    infoComment = shoutcastInfo;
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    infoScrollY = 0;
                    trackInfoReady = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 2 shows track info; OK or cancel clears trackInfoReady, so a later
        // onPrepareDialog leaves it alone. Dialog 3 is an indeterminate progress dialog.
        // Cancelling it during a lookup cancels the task and removes the dialog, so the next
        // showDialog builds and prepares a fresh one.
        switch(id) {
            case DIALOG_TRACK_INFO: {
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.audio_context_menu_track_info)
                                .setView(infoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
                                        trackInfoReady = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        trackInfoReady = false;
                                    }
                                })
                                .create();
                break;
            }
            case DIALOG_GETTING_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            infoItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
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
        // Runs each time a managed dialog is shown, including re-shows after recreation. For
        // dialog 2 it copies the info fields into the view and hides the heading, separator and
        // text of each empty field. For dialog 3 it starts the lookup for infoItem.
        switch(id) {
            case DIALOG_TRACK_INFO: {
                if (!trackInfoReady || infoView == null) break;

                TextView textView = (TextView) infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the no-title string instead.
                    textView.setText((infoTitle != null && infoTitle.length() > 0) ? infoTitle : getString(R.string.track_has_no_title));
                }

                View heading = infoView.findViewById(R.id.artist_heading);
                View line = infoView.findViewById(R.id.artist_line);
                textView = (TextView) infoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = infoView.findViewById(R.id.album_heading);
                line = infoView.findViewById(R.id.album_line);
                textView = (TextView) infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = infoView.findViewById(R.id.year_heading);
                line = infoView.findViewById(R.id.year_line);
                textView = (TextView) infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = infoView.findViewById(R.id.shoutcast_heading);
                line = infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if (infoComment != null && infoComment.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(infoComment);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = infoView.findViewById(R.id.description_heading);
                line = infoView.findViewById(R.id.description_line);
                textView = (TextView) infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The saved scroll offset is applied in a post, so it lands after layout
                        // has measured the new text.
                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                break;
            }
            case DIALOG_GETTING_INFO: {
                final AudioItem audioItem = infoItem;
                if (audioItem != null) {
                    // Live streams ask for listener stats unless the URL is the last one that
                    // failed, which goes straight to an info dialog without stats. Other items
                    // read their tags from the bundled asset or from the URI.
                    if (audioItem.type.isLiveStream()) {
                        if (isNewBadHtml(audioItem.uri)) {
                            infoItem = audioItem;
                            // On failure the callback remembers the URI, so the next request for
                            // it is not fetched again, and the dialog shows no stats.
                            RemoteInfoTask2 statsTask = new RemoteInfoTask2(new HtmlLoadCallback(this, audioItem));
                            infoTask = statsTask;
                            statsTask.execute(new String[]{audioItem.uri});
                        }
                        else {
                            startTrackInfo(audioItem, ListenerStats.empty());
                        }
                    }
                    else {
                        infoItem = audioItem;
                        // The callback clears the progress dialog and task state before the info
                        // dialog opens, so onSaveInstanceState records the info dialog rather than
                        // the fetch. A null result (no tags read) leaves the tag fields empty.
                        final TrackInfoCallback callback = new TrackInfoLoadedCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try {
                                String trackName = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The asset path is folder/track when the playlist has a non-empty
                                // folder, else the track name alone. For example, folder "music"
                                // and uri "a.mp3" open "music/a.mp3".
                                String path = folder != null && !"".equals(folder) ? folder + "/" + trackName : trackName;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the lookup state is cleared and a
                                // ShowTrackInfoRunnable for the item is posted to the handler.
                                e.printStackTrace();
                                infoTask = null;
                                infoItem = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackInfoRunnable(this, audioItem));
                                }
                            }
                            // Leaves the switch so the non-asset path below is not also started.
                            break;
                        }
                        // Non-asset items pass their URI string to the same task type.
                        AssetInfoTask remoteTask = new AssetInfoTask(callback);
                        infoTask = remoteTask;
                        remoteTask.execute(new String[]{audioItem.uri});
                    }
                }
                else {
                    // No item to fetch. The dialog is removed in a posted call, after the current
                    // show has finished, and the user is told.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
            }
        }
    }

    private boolean isNewBadHtml(String url) {
        // False for a null URL or for the one stored in lastBadHtml. While lastBadHtml is unset,
        // every non-null URL counts as new.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Dialog ids used by showDialog and removeDialog here and by the lookup callbacks.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    private void setTrackTitle(final String title) {
        // Records the text in statusText, which other checks compare with the no-track string and
        // which is saved across recreation. The text is then shown if the title view exists.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    // Steps of the track-info flow, called by its satellites
    // (HtmlLoadCallback, TrackInfoLoadedCallback, ShowTrackInfoRunnable).

    /** The lookup has finished: a later cancel or onDestroy must not act on it. */
    static void clearTrackInfoLookup(Audioplayer_1589545622_3b266e8bc0 activity) {
        activity.infoTask = null;
        activity.infoItem = null;
    }

    /** A new info dialog opens scrolled to the top. */
    static void resetTrackInfoScroll(Audioplayer_1589545622_3b266e8bc0 activity) {
        activity.infoScrollY = 0;
    }

    /** Nothing to do here: onPrepareDialog fills the dialog when it is shown. */
    static void prepareTrackInfoDialog(Audioplayer_1589545622_3b266e8bc0 activity) {
    }
}
