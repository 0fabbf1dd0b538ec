/*
 * Shows one playlist in a RecyclerView with play, pause, previous, next, shuffle and repeat
 * controls, driving playback through a bound AudioService and download state through a bound
 * AudioCacheService. The list is built from resource arrays directly or, when expandable, loaded
 * and expanded by the companion PlaylistManager service, whose broadcasts replace the playlist
 * field and resync it with the audio service. Service state reaches the UI through two
 * ServiceConnection callbacks, local broadcast receivers registered in onStart and removed in
 * onStop, and a CacheRefreshTask that reconciles cache entries off the main thread. Row context
 * menus set sounds, share, download or show track info, the last through progress dialog 3, a
 * background lookup and info dialog 2. Shuffle and repeat modes are stored in shared preferences
 * and read back before any list or service value.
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
 * The adapter built in refreshPlaylistView receives this activity three times, serving as its
 * click, track click and context menu roles; onClick handles the transport buttons.
 */
public class Audioplayer_1589552032_ada42d4175 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * Walks the playlist in the background and brings the cache service's per-URL flag and state
     * in line with the files on disk and with what the audio service is playing. It returns a
     * Boolean saying whether any entry changed, so onPostExecute redraws the list only when
     * needed.
     */
    final class CacheRefreshTask extends AsyncTask {

        /**
         * Must be set before execute, as cacheServiceConnection does; the background loop reads
         * the playlist, both services and the file checks through it.
         */
        Audioplayer_1589552032_ada42d4175 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // The playlist and audio service are read once into locals, so a swap of those fields
            // during the loop does not change which objects are walked; cacheService is still read
            // from the field on each use.
            Playlist playlist = this.activity.playlist;
            AudioService audioService = this.activity.audioService;
            boolean changed = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (playlist != null && this.activity.cacheService != null) {
                // markAsKeep decides whether an entry whose file exists keeps or gains its cached
                // flag; autoDownload decides whether QUEUED entries are started.
                boolean markAsKeep = CacheSettings.isAvailable();
                boolean autoDownload = CacheSettings.canDownload();
                if (audioService != null) {
                    // When the service plays another list, playerItem is AudioItem.empty() instead
                    // of the service's current item, and the play-state updates further down also
                    // require currentListIsPlaying.
                    boolean currentListIsPlaying = playlist.isSameAs(audioService.getPlaylist());
                    AudioItem playerItem = currentListIsPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    // Cancellation, as from onStop, ends the walk early; changes already made to
                    // the cache service stay.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isPlaying = item.matches(playerItem);
                            if (this.activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                                // A flagged entry loses its flag unless caching is available and
                                // its file still exists. Example: markAsKeep is true but the file
                                // was removed from the cache folder, so the flag is cleared and
                                // changed becomes true.
                                if (cacheItem.cached) {
                                    if (!(markAsKeep && this.activity.cachedFileExists(cacheItem.fileName))) {
                                        this.activity.cacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (markAsKeep && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.cacheService.setItemFlag(url, true);
                                    } else {
                                        this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED entries are started only with auto-download allowed and
                                // only for downloadable items that are not live streams. Otherwise
                                // a row still marked PLAYING or STREAMING is set to STOPPED when
                                // this list is not playing or the row is not the service's current
                                // item.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.cacheService.downloadAudio(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!currentListIsPlaying || !isPlaying)) {
                                    this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The row the service is on follows the service: STREAMING or PLAYING
                            // while it plays, PAUSED while paused, and no change when it is
                            // neither.
                            if (currentListIsPlaying && isPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the flag checks run; play states are left
                    // as stored.
                    int length = playlist.size();
                    for (int i = 0; i < length && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (this.activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                                // The continue statements below skip entries that already agree
                                // with the disk, so changed is set only when an update was made.
                                if (cacheItem.cached) {
                                    if (markAsKeep && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setItemFlag(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (markAsKeep && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.cacheService.setItemFlag(url, true);
                                    } else {
                                        this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // Autoboxed to a Boolean; it is never null, so the cast and unboxing in onPostExecute
            // cannot fail.
            return changed;
        }

        /**
         * No cleanup is needed: after a cancel AsyncTask calls onCancelled instead of
         * onPostExecute, so a cancelled pass never redraws the list.
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The adapter is redrawn as a whole, because the pass does not record which rows
            // changed.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static boolean defaultEnabled = true;
    /**
     * Shared by all instances; isParentReachable passes it this activity and the key "material".
     */
    private static AndromoActivity.ParentReachability themeChecker = new AndromoActivity.ParentReachability();
    private int toolbarColor;
    private String trackTitle;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheRefreshTask cacheTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog and
     * onSaveInstanceState read it, and it stays null until the dialog has been created once.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info sheet. It is saved on recreation and reapplied
     * after the sheet is filled, and showTrackInfo resets it to 0 so a new sheet opens at the top.
     */
    int trackInfoScrollY;
    /** The item's title; trackInfoTitle is the title from the file's tags or the stream. */
    String trackInfoName;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    /**
     * Multi-line stream status text built by fillTrackInfo and shown in the shoutcast section of
     * the sheet.
     */
    String trackInfoComment;
    /**
     * Item URI, shown in the description section under the track_info_url heading.
     */
    String trackInfoUrl;
    /**
     * Item whose info is being looked up. The context menu sets it before dialog 3,
     * onSaveInstanceState keeps it across recreation, and it is cleared when the result arrives or
     * the lookup is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * Running lookup, a RemoteInfoTask2 for live streams or an AssetInfoTask otherwise; kept so
     * the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last failed stats lookup, saved under LastBad7Html; isNewBadHtml compares against
     * it. Declared volatile so a write made on one thread is seen on others.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource track list needs expansion; the list is then loaded, expanded and
     * saved through PlaylistManager instead of being built in place.
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh launch that did not come from the notification; onServiceConnected or
     * refreshPlaylistView consumes it once.
     */
    private boolean autoPlayFirstTrack;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action of the options menu, kept only when needRefreshAction is set; expanding its
     * action view is the refresh spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can start
     * it; saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable lists.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should show. It is saved as ShowingTrackInfo so the sheet returns after
     * recreation, and it is cleared when the user closes the sheet.
     */
    boolean trackInfoRequested;
    private Playlist playlist;
    private AudioCacheApi cacheServiceHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resolved through AppInfo in onCreate while still -1; used for the share text fallback that
     * names the app.
     */
    int appNameResId = -1;
    /**
     * Request code 1, 2 or 3 (ringtone, notification, alarm) waiting on a permission, or -1 when
     * none; set and reset together with pendingPosition.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Playlist position of the track picked from the context menu. onContextItemSelected stores
     * the item id here, and startSetRingtone receives it as its position argument. -1 means
     * nothing is pending.
     */
    private int pendingPosition = -1;
    /**
     * Read from PodcastPreferences in every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused.
     */
    private Toast toast = null;
    /**
     * Start values only; applyThemeColors overwrites both colors in onCreate and again when the
     * toolbar swatch is ready.
     */
    private int activeIconColor = -536870913;
    private int inactiveIconColor = -536870913;
    /**
     * audioServiceBound becomes true in onServiceConnected, while audioServiceBinding is true from
     * bindService until onStop. onStop checks both, so it unbinds even when the connection has not
     * arrived yet.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * These five flags are true and never reassigned in this class. They gate the ringtone,
     * notification, alarm and share context menu entries and the share action.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Visibility that the blink runnable applies next to the current time view; it flips on each
     * tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the AutoPlayTrack launch extra on a fresh start, -1 otherwise; cleared
     * after one use.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes from the binder's serviceRef and may be null; every later step
            // here and updateNowPlayingUi check for that.
            Audioplayer_1589552032_ada42d4175.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Audioplayer_1589552032_ada42d4175.this.audioServiceBound = true;
            Audioplayer_1589552032_ada42d4175.this.updateNowPlayingUi();
            // Starts the blink at once for a list that was already paused before this screen
            // bound, as the Paused broadcast does.
            if (Audioplayer_1589552032_ada42d4175.this.audioService != null && Audioplayer_1589552032_ada42d4175.this.isPlayingCurrentPlaylist() && Audioplayer_1589552032_ada42d4175.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1589552032_ada42d4175.this.startTitleBlink();
            }
            if (!(Audioplayer_1589552032_ada42d4175.this.playlist == null || Audioplayer_1589552032_ada42d4175.this.audioService == null)) {
                Playlist ps = Audioplayer_1589552032_ada42d4175.this.audioService.getPlaylist();
                // An idle service with no list or an empty one is given this screen's list at
                // index 0 and without auto-play.
                if (ps == null || ps.size() == 0) {
                    Audioplayer_1589552032_ada42d4175.this.audioService.setPlaylist(Audioplayer_1589552032_ada42d4175.this.playlist);
                    Audioplayer_1589552032_ada42d4175.this.audioService.startIndex = 0;
                    Audioplayer_1589552032_ada42d4175.this.audioService.setAutoPlay(false);
                } else if (Audioplayer_1589552032_ada42d4175.this.playlist.isSameAs(ps)) {
                    Audioplayer_1589552032_ada42d4175.this.playlist = ps;
                    Audioplayer_1589552032_ada42d4175.this.audioService.startIndex = 0;
                    Audioplayer_1589552032_ada42d4175.this.audioService.setAutoPlay(false);
                    PlaylistAdapter pa = (PlaylistAdapter) Audioplayer_1589552032_ada42d4175.this.recyclerView.getAdapter();
                    if (pa != null) {
                        pa.setPlaylist(ps);
                    }
                }
                // An explicit track from the launching intent wins over playing the first track.
                // Both requests are cleared, so a later reconnect, such as after onStop and
                // onStart, does not start playback again. As in refreshPlaylistView, auto-play
                // starts only when the service is stopped, or paused on another list.
                boolean sameList = Audioplayer_1589552032_ada42d4175.this.playlist.isSameAs(Audioplayer_1589552032_ada42d4175.this.audioService.getPlaylist());
                boolean canAutoPlay = Audioplayer_1589552032_ada42d4175.this.audioService.isStopped() || (Audioplayer_1589552032_ada42d4175.this.audioService.isPaused() && !sameList);
                if (Audioplayer_1589552032_ada42d4175.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Audioplayer_1589552032_ada42d4175.this.playTrack(Audioplayer_1589552032_ada42d4175.this.autoPlayTrack);
                    }
                    Audioplayer_1589552032_ada42d4175.this.autoPlayTrack = -1;
                    Audioplayer_1589552032_ada42d4175.this.autoPlayFirstTrack = false;
                } else if (Audioplayer_1589552032_ada42d4175.this.autoPlayFirstTrack) {
                    if (canAutoPlay) {
                        Audioplayer_1589552032_ada42d4175.this.playTrack(0);
                    }
                    Audioplayer_1589552032_ada42d4175.this.autoPlayFirstTrack = false;
                }
            }
            Audioplayer_1589552032_ada42d4175.this.updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService still refers to the old object.
            Audioplayer_1589552032_ada42d4175.this.audioServiceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The cache service switches to the shared audio_cache.dat file, then merges this
            // screen's own cache file into it and deletes it. A CacheRefreshTask then reconciles
            // the rows, and it is kept in cacheTask so onStop can cancel it.
            Audioplayer_1589552032_ada42d4175.this.cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Audioplayer_1589552032_ada42d4175.this.cacheServiceBound = true;
            Audioplayer_1589552032_ada42d4175.this.cacheService.switchCache("audio_cache.dat");
            Audioplayer_1589552032_ada42d4175.this.cacheService.mergeAndDeleteCache("Audioplayer_1589552032_ada42d4175_cache.dat");
            cacheTask = new CacheRefreshTask();
            cacheTask.activity = Audioplayer_1589552032_ada42d4175.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1589552032_ada42d4175.this.cacheServiceBound = false;
            Audioplayer_1589552032_ada42d4175.this.cacheServiceHolder = null;
        }
    };
    /**
     * BlinkController runs this runnable repeatedly between startTitleBlink and stopTitleBlink.
     */
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1589552032_ada42d4175.this.currentTimeView != null) {
                if (Audioplayer_1589552032_ada42d4175.this.titleBlinkVisible) {
                    // The blink toggles the current time view, not the title, between VISIBLE
                    // and INVISIBLE. INVISIBLE keeps the view's space, so the controls do not
                    // shift while it blinks.
                    Audioplayer_1589552032_ada42d4175.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1589552032_ada42d4175.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audioplayer_1589552032_ada42d4175.this.titleBlinkVisible = !Audioplayer_1589552032_ada42d4175.this.titleBlinkVisible;
            }
        }
    });
    /**
     * Polls the service once a second while it plays. Each run updates the bar and the elapsed
     * time and reposts itself through the seek bar only while playback continues, so the loop ends
     * on its own after a pause or stop. A position of -1 goes to the bar as is, but the label
     * shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1589552032_ada42d4175.this.audioService != null) {
                if (Audioplayer_1589552032_ada42d4175.this.seekBar == null) {
                    // onStop nulls seekBar, which ends the loop here.
                    return;
                }
                int position = Audioplayer_1589552032_ada42d4175.this.audioService.getCurrentPosition();
                if (position != -1) {
                    Audioplayer_1589552032_ada42d4175.this.seekBar.setProgress(position);
                    Audioplayer_1589552032_ada42d4175.this.setCurrentTime(formatTime(position));
                } else {
                    Audioplayer_1589552032_ada42d4175.this.seekBar.setProgress(position);
                    Audioplayer_1589552032_ada42d4175.this.setCurrentTime("0:00");
                }
                if (Audioplayer_1589552032_ada42d4175.this.audioService.isPlaying()) {
                    Audioplayer_1589552032_ada42d4175.this.seekBar.postDelayed(Audioplayer_1589552032_ada42d4175.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the text "title (album, artist, year)" and leaves out empty parts, then adds a space
     * and the URL when the item has one. For title "Intro", artist "Band", year "Y" and no album
     * it gives "Intro (Band, Y)". With no title only the URL is used. The result is wrapped in the
     * listening_to string; an empty text, as from a null item, gives an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String statusText = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parts join with ", " in the order album, artist, year. Example: album "A" and
                // year "Y" with no artist give "T (A, Y)", and year alone gives "T (Y)".
                if (hasAlbum || hasArtist || hasYear) {
                    String text = name + " (";
                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (!hasArtist) {
                        if (hasYear) {
                            text = text + year;
                        }
                    } else {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    name = text + ")";
                }
                // name is never empty at this point, because the title had length > 0, so a
                // shareable URI is always added after one space.
                statusText = item.hasShareableUri() ? (name.length() > 0 ? name + " " : name) + item.uri : name;
            } else if (item.uri != null && item.uri.length() > 0) {
                statusText = item.uri;
            }
        }
        // An empty text stays empty, so callers fall back to the app name.
        if (statusText.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, statusText);
    }

    /**
     * Stores the request code and position before any check so the permission callbacks can finish
     * the job later. With WRITE_EXTERNAL_STORAGE already granted it sets the sound at once and
     * clears the pending pair. Otherwise it asks, and onRequestPermissionsResult continues with
     * the stored position.
     */
    private void checkPermissionAndSetSound(int requestCode, int position) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial the reason is shown first. One listener handles every
            // button: positive goes on to request the permission, while negative, any
            // other button or a cancel drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest = -1;
                                Audioplayer_1589552032_ada42d4175.this.pendingPosition = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1589552032_ada42d4175.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest);
                                return;
                            default:
                                Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest = -1;
                                Audioplayer_1589552032_ada42d4175.this.pendingPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest = -1;
                        Audioplayer_1589552032_ada42d4175.this.pendingPosition = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the system prompt is shown directly; its answer reaches
            // onRequestPermissionsResult with this same code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Codes 1, 2 and 3 map to the ringtone, notification and alarm types; any other code only
        // clears the pending pair.
        switch (requestCode) {
            case 1:
                startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPosition = -1;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589552032_ada42d4175_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Clears the lookup state at once and posts the dialog work to handler, so closing dialog 3
     * and opening dialog 2 run on the main thread. trackInfoScrollY is reset so the new sheet
     * starts at the top, and trackInfoRequested lets onPrepareDialog fill it.
     */
    void showTrackInfo(final AudioItem item, final ListenerStats listenerStats) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1589552032_ada42d4175.this.removeDialog(3);
                    Audioplayer_1589552032_ada42d4175.this.fillTrackInfo(item, listenerStats);
                    Audioplayer_1589552032_ada42d4175.this.trackInfoScrollY = 0;
                    Audioplayer_1589552032_ada42d4175.this.trackInfoRequested = true;
                    Audioplayer_1589552032_ada42d4175.this.showDialog(2);
                    Audioplayer_1589552032_ada42d4175.this.isNewBadHtml(item.uri);
                }
            });
        }
    }

    /** Clears the finished lookup, as showTrackInfo does first. */
    static void clearTrackInfoLookup(Audioplayer_1589552032_ada42d4175 activity) {
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
    }

    /**
     * Static helper that does the same scroll reset as showTrackInfo, for code holding only an
     * activity reference.
     */
    static void resetTrackInfoScroll(Audioplayer_1589552032_ada42d4175 activity) {
        activity.trackInfoScrollY = 0;
    }

    /** Nothing to do: dialog 2 is filled by onPrepareDialog. */
    static void prepareTrackInfoDialog(Audioplayer_1589552032_ada42d4175 activity) {
    }

    /**
     * Fills the sheet fields for a live stream from its listener stats; onPrepareDialog reads them
     * when dialog 2 is shown.
     */
    private void fillTrackInfo(AudioItem item, ListenerStats listenerStats) {
        String shoutcastInfo;
        // Stats are shown only when they are present and not the empty value, which is compared by
        // identity. The stream's song title, if any, is shown after the item title.
        this.trackInfoName = item.title;
        if (listenerStats != null && listenerStats != ListenerStats.empty()) {
            // The five status lines are joined with the platform line separator from the system
            // property.
            String lineSep = System.getProperty("line.separator");
            this.trackInfoTitle = listenerStats.getSongTitle();
            // A status of 0 selects the offline text and any other value the online text; the
            // listener counts and bitrate are formatted into their string resources.
            shoutcastInfo = new StringBuilder()
                    .append(getString(listenerStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSep)
                    .append(getString(R.string.metadata_current_listeners, listenerStats.currentListeners, listenerStats.uniqueListeners)).append(lineSep)
                    .append(getString(R.string.metadata_peak_listeners, listenerStats.peakListeners)).append(lineSep)
                    .append(getString(R.string.metadata_max_listeners, listenerStats.maxListeners)).append(lineSep)
                    .append(getString(R.string.metadata_bitrate, listenerStats.bitrate)).toString();
        } else {
            this.trackInfoTitle = "";
            shoutcastInfo = "";
        }
        this.trackInfoComment = shoutcastInfo;
        // Artist and album are set only by the tag lookup in onPrepareDialog, so this path
        // clears them.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoUrl = item.uri;
    }

    /**
     * SEQUENTIAL shows the plain shuffle icon in the inactive tint, and SHUFFLE keeps the current
     * drawable in the active tint. Any other value resets to the plain icon in the inactive tint.
     * Nothing happens when the view is missing.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode how) {
        int color;
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (how) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveIconColor;
                    break;
                case SHUFFLE:
                    color = this.activeIconColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, shuffling when shuffle is
     * turned on. The choice is stored under PLAYLIST_MODE, which getShuffleMode reads before any
     * list value.
     */
    private void setShuffleMode(Playlist.ShuffleMode how, String message) {
        Playlist ps = null;
        if (this.playlist != null) {
            this.playlist.shuffleMode = how;
            if (how == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            ps = this.audioService.getPlaylist();
        }
        if (ps != null) {
            ps.shuffleMode = how;
            // The service's list is shuffled only when its order differs from this list's. When
            // both are the same instance, already shuffled above, hasSameOrder is true and it is
            // not shuffled a second time.
            if (how == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !ps.hasSameOrder(this.playlist) : true)) {
                ps.shuffle();
            }
        }
        updateShuffleIcon(how);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", how.name());
                // commit writes synchronously, so the new mode is stored before the toast and
                // before the method returns.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive tint, ONE_TRACK the repeat-one icon in the
     * active tint, and ALL_TRACKS the plain icon in the active tint. Any other value resets to the
     * plain icon, inactive.
     */
    private void updateRepeatIcon(Playlist.RepeatMode how) {
        int color;
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (how) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveIconColor;
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeIconColor;
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.activeIconColor;
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and on this list, updates the icon, stores it under REPEAT_MODE
     * and shows the message if one is given. The options menu passes null, so menu choices show no
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode how, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(how);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = how;
        }
        updateRepeatIcon(how);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", how.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers a dialog dismissed with back instead of a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only while this screen's list is playing; otherwise play shows. Exactly one
        // of the two is visible.
        boolean show = isPlaying && isPlayingCurrentPlaylist();
        // The buttons are looked up on first use and cached; onStop does not clear these two.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when the URL is non-null and differs from the last URL whose stats failed.
     * onPrepareDialog uses it to skip a new stats request for a failing stream and show empty
     * stats instead. While lastBadHtml is null, any non-null URL counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * False without a bound cache service or with a null or empty name; otherwise the file is
     * looked up under the cache service's path for that name.
     */
    private boolean cachedFileExists(String filename) {
        return this.cacheService != null && filename != null && filename.length() > 0
                && new File(this.cacheService.getCachePathFor(filename)).exists();
    }

    private static String formatTime(int timeMillis) {
        return TimeFormatter.format(timeMillis);
    }

    /**
     * Used when the app may not yet change system settings. OK opens the system write settings
     * screen for this package with request code 50. onActivityResult checks the permission again
     * and continues with the stored request and position. Cancel or back clears the pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest = -1;
                        Audioplayer_1589552032_ada42d4175.this.pendingPosition = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The package name in the URI must match this app's package so the
                        // settings screen opens on its own entry.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                        Audioplayer_1589552032_ada42d4175.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest = -1;
                        Audioplayer_1589552032_ada42d4175.this.pendingPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1589552032_ada42d4175.this.pendingPermissionRequest = -1;
                Audioplayer_1589552032_ada42d4175.this.pendingPosition = -1;
            }
        });
    }

    // Brings the given playlist in line with the one the audio service is playing and hands it to the service.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new list.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's list equals this screen's current list, only the playback
                // state is copied. Otherwise the service must hold the same list as newPlaylist.
                // If not, the method returns and the service keeps its other list.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The current index is taken from the service's list. If it is -1 or points at
                    // an item other than the one the service plays, the service's item is searched
                    // in the new list, first as an item and then by URI. Example: the playing
                    // track was at index 4 and sits at 6 in the expanded list, so 6 becomes
                    // current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The copied state is what saveListPosition later stores as playerState.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // The new list is handed to the service also when the service had no list.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused so repeated taps replace its text instead of queueing new
            // toasts.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    @Override
    public final void onTrackClick(int clickedIndex) {
        // Negative indexes are ignored, so no play request is sent.
        if (clickedIndex < 0) {
            return;
        }
        playTrack(clickedIndex);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * A newColor of -1 takes the active color from the primary text color of the toolbar theme, or
     * keeps the old value when that attribute is missing. The inactive color is derived from the
     * active one through the same theme. Transport icons, title and both times get the active
     * color, and the shuffle and repeat icons the inactive one until their own update methods
     * retint them.
     */
    private void applyThemeColors(int newColor) {
        if (newColor == -1) {
            int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                this.activeIconColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, resId));
            }
        } else {
            this.activeIconColor = newColor;
        }
        this.inactiveIconColor = this.activeIconColor;
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.inactiveIconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeResId), this.activeIconColor);
        }
        ImageView ivPlay = (ImageView) findViewById(R.id.play);
        if (ivPlay != null) {
            ivPlay.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivPause = (ImageView) findViewById(R.id.pause);
        if (ivPause != null) {
            ivPause.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(this.activeIconColor);
        }
        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(this.activeIconColor);
        }
        ImageView ivPrevious = (ImageView) findViewById(R.id.prev);
        if (ivPrevious != null) {
            ivPrevious.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivNext = (ImageView) findViewById(R.id.next);
        if (ivNext != null) {
            ivNext.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivShuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (ivShuffleIcon != null) {
            ivShuffleIcon.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivRepeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (ivRepeatIcon != null) {
            ivRepeatIcon.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(this.activeIconColor);
        }
    }

    /**
     * Checks run in this order: storage mounted, a playlist, a valid position, not a live stream,
     * and for type 1 a device with telephony. Each failure shows a long toast
     * and returns. SetRingtoneService does the change from the item, the playlist folder and the
     * type.
     */
    private void startSetRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem sourceItem;
            if (this.playlist != null) {
                // An invalid position gives a null item, and a null item leads to the
                // could-not-get-selected-item toast.
                sourceItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
                if (sourceItem != null) {
                    if (sourceItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The item, the list's folder and the type travel as extras to
                        // SetRingtoneService, which does the work outside this screen.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", sourceItem);
                        intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * The view is looked up on first use and cached; a missing view makes the call do nothing.
     */
    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * Moves this list's current index first, so the index changes even when nothing plays. If the
     * adapter has an item there and the service exists, the list goes to the service and a play
     * intent with TRACK_INDEX starts it.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // recyclerView is set in onCreate, before any row can be tapped.
        PlaylistAdapter pa = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = pa != null ? (AudioItem) pa.getItem(position) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", position);
            startService(intent);
            // A null titleView makes updateNowPlayingUi rewrite the title from the service's
            // now-playing text, because that check treats a null view as stale.
            this.titleView = null;
            // Not bound yet, so the service is bound with the same intent, and
            // onServiceConnected refreshes the UI.
            if (this.audioServiceBound) {
                updateNowPlayingUi();
            } else {
                this.audioServiceBinding = true;
                bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * The result is always "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only these three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * trackTitle is stored even when the view is missing, so it can be saved as StatusText and
     * compared with no_track later.
     */
    private void setTrackTitle(String title) {
        this.trackTitle = title;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Asks PlaylistManager to expand the resource track list, and the four array ids tell it what
     * to expand. SAVE_AFTER_EXPANDING asks for the result in the JSON file. The refresh spinner
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589552032_ada42d4175_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1589552032_ada42d4175/playlist_8";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // A list built with only this list's id, source, current modes and owner is stored in
        // PlaylistManager before the service is started, so the request finds it there.
        Audioplayer_1589552032_ada42d4175_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589552032_ada42d4175_track_files);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589552032_ada42d4175_track_titles);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589552032_ada42d4175_track_descriptions);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589552032_ada42d4175_track_types);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589552032_ada42d4175_playlist.json");
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on the first call and swaps the list into it later, restores the saved
     * scroll position, then handles a pending auto-play request once. An explicit AutoPlayTrack
     * index wins over the first track. Example: the service is paused on this same list, so
     * nothing starts but the request is still cleared. Without a bound service the requests wait
     * for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1589552032_ada42d4175));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (pa != null) {
                    pa.setPlaylist(this.playlist);
                }
            }
            restoreListPosition();
            if (this.playlist != null) {
                if (this.audioService != null) {
                    boolean sameList;
                    // Auto-play starts only when the service is stopped, or paused on another
                    // list; a list playing or paused here is not interrupted.
                    if (this.autoPlayTrack >= 0) {
                        sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                        if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                            playTrack(this.autoPlayTrack);
                        }
                        this.autoPlayTrack = -1;
                    } else if (this.autoPlayFirstTrack) {
                        sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                        if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                            playTrack(0);
                        }
                    } else {
                        // No pending request, and autoPlayFirstTrack is already false, so nothing
                        // needs clearing.
                        return;
                    }
                    this.autoPlayFirstTrack = false;
                }
            }
        }
    }

    /**
     * A fixed file name holding PLAYLIST_MODE and REPEAT_MODE, unlike getPreferences, which
     * saveListPosition uses and which is kept per activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference comes first. loadSavedRepeatMode returns OFF whenever the key is
     * missing, so the list, service and OFF fallbacks below apply only when the preferences object
     * is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored value defaults to SEQUENTIAL when the key is
     * missing, so the fallbacks apply only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode playlistMode = loadSavedShuffleMode();
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row together with the list's playback state and current
     * index; onPause and the refresh action call it.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, which is stored as 0.
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Puts the bar at 0 and the elapsed time at 0:00; the total time is left as it is.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Tells whether the transport controls and service broadcasts apply to this screen; false
     * until both the service and a list exist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists only from SDK 23, so older devices return true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Used for the ringtone entry and type, which are refused on devices whose phone type is
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing manager counts as having telephony.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startTitleBlink() {
        if (this.titleBlinker != null) {
            this.titleBlinker.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        // Read-only media do not pass.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise the request is
     * recorded so onCreateOptionsMenu starts the spinner.
     */
    private void startRefreshSpinner() {
        boolean deferred;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            deferred = false;
        } else {
            deferred = true;
        }
        this.startProgressWhenReady = deferred;
    }

    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Rebuilds the now-playing controls from the service. When this list is not the one playing,
     * it resets to a disabled bar, 0:00 times, the no_track title and no blink, and redraws the
     * list. Otherwise it sets the bar's maximum to the duration and fills position and times. It
     * restarts the progress poll while playing, attaches a seek listener, and shows pause or play.
     */
    private void updateNowPlayingUi() {
        // The seek bar is looked up on every call, because onStop nulls the cached one.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when it is unknown or shows no_track, so a title
                    // already set by a broadcast stays.
                    if (this.titleView == null || this.trackTitle == null || this.trackTitle.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int seekPosition = this.audioService.getCurrentPosition();
                    String time;
                    if (seekPosition != -1) {
                        this.seekBar.setProgress(seekPosition);
                        time = TimeFormatter.format(seekPosition);
                    } else {
                        this.seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        time = TimeFormatter.format(duration);
                    } else {
                        time = "0:00";
                    }
                    setTotalTime(time);
                    // The first poll runs one second later and keeps reposting itself while
                    // playback continues.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Replaced on each refresh, so only one listener is active at a time.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek. When this list is not the one playing, the drag
                        // moves the time label but does not seek.
                        if (fromUser && Audioplayer_1589552032_ada42d4175.this.audioService != null) {
                            if (Audioplayer_1589552032_ada42d4175.this.isPlayingCurrentPlaylist()) {
                                Audioplayer_1589552032_ada42d4175.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1589552032_ada42d4175.this.setCurrentTime(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * Stores the current list in PlaylistManager and asks it to write the JSON file; the receiver
     * takes no action on the PLAYLIST_SAVED reply.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.SAVE", null, this, Audioplayer_1589552032_ada42d4175_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589552032_ada42d4175_playlist.json");
        Audioplayer_1589552032_ada42d4175_PlaylistManager.setLoadedPlaylist(this.playlist);
        startService(intent);
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * The time view is made visible again so a blink stopped in its hidden phase does not leave it
     * hidden.
     */
    private void stopTitleBlink() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each entry carries the row position as its item id and the action as its group id: 6 track
     * info, 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected reads them back
     * the same way. An invalid position adds nothing. A null item gets the generic header and no
     * info entry.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Sets up the controls and list, restores saved state, reads launch extras, and then either
     * starts a PlaylistManager load or builds the list in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589552032_ada42d4175_activity_title);
        // The music_controls stub is inflated before any control is looked up; a failed inflate
        // hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that adapter changes do not change its own size.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appNameResId == -1) {
            this.appNameResId = AppInfo.getNameResId(this);
        }
        boolean gettingTrackInfo;
        // Restores what onSaveInstanceState wrote. gettingTrackInfo is true when the sheet was
        // showing or a lookup was pending, and it later sets the load's cache age to 0.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoRequested = gettingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoName = savedInstanceState.getString("TrackInfoName");
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoComment = savedInstanceState.getString("TrackInfoComment");
            this.trackInfoUrl = savedInstanceState.getString("TrackInfoUrl");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The title is pushed to the view at once so it shows before the service binds.
            this.trackTitle = savedInstanceState.getString("StatusText");
            if (this.trackTitle != null) {
                setTrackTitle(this.trackTitle);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        // Launch extras are read only on a fresh start; after recreation they have already been
        // used.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A notification launch does not auto-play the first track, and a recreated activity never
        // does.
        this.autoPlayFirstTrack = savedInstanceState == null && !fromNotification;
        // While PlaylistManager is already loading, no new load is started and the list is left to
        // the receiver. On a fresh start the expandable flags are computed here; after recreation
        // they come from the bundle.
        if (Audioplayer_1589552032_ada42d4175_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589552032_ada42d4175_track_types, R.array.Audioplayer_1589552032_ada42d4175_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1589552032_ada42d4175_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589552032_ada42d4175_track_types, R.array.Audioplayer_1589552032_ada42d4175_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The maximum cache age is 86400000 ms, one day, but 0 while track info is shown
                // or being fetched.
                long maxAgeMillis = !this.trackInfoRequested && !gettingTrackInfo ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.action.LOAD", null, this, Audioplayer_1589552032_ada42d4175_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589552032_ada42d4175_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                // A plain list is built from the four resource arrays and shown at once, without a
                // service round trip.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1589552032_ada42d4175/playlist_8";
                builder = builder.fromResources(this, R.array.Audioplayer_1589552032_ada42d4175_track_files, R.array.Audioplayer_1589552032_ada42d4175_track_titles, R.array.Audioplayer_1589552032_ada42d4175_track_descriptions, R.array.Audioplayer_1589552032_ada42d4175_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                this.playlist = builder.build();
                refreshPlaylistView();
            }
        }
        // STREAM_MUSIC makes the volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take colors from the toolbar theme; onToolbarSwatchReady
        // repeats the call with the swatch color.
        applyThemeColors(-1);
    }

    /**
     * showDialog creates each dialog once and caches it, and removeDialog drops it;
     * onPrepareDialog fills it on every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // Dialog 2 is the track info sheet around trackInfoView, which onPrepareDialog
                // fills. Closing it either way clears trackInfoRequested, so it is not reopened
                // after recreation.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audioplayer_1589552032_ada42d4175.this.trackInfoRequested = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1589552032_ada42d4175.this.trackInfoRequested = false;
                    }
                }).create();
            // Dialog 3 is an indeterminate progress dialog shown while a lookup runs;
            // onPrepareDialog starts the lookup each time it appears.
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the task, so its callback never runs.
                        if (Audioplayer_1589552032_ada42d4175.this.trackInfoTask != null) {
                            Audioplayer_1589552032_ada42d4175.this.trackInfoTask.cancel(true);
                            Audioplayer_1589552032_ada42d4175.this.trackInfoTask = null;
                            Audioplayer_1589552032_ada42d4175.this.pendingTrackItem = null;
                            Audioplayer_1589552032_ada42d4175.this.removeDialog(3);
                        }
                    }
                });
                return pd;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Binds both services and registers the three local receivers, each behind a guard so a
     * repeated onStart does not bind or register twice; onStop undoes all of it.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.streamType = PodcastPreferences.getPlayerType(this);
        // audioServiceBinding stops a second bind while one is in flight.
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
            // The cache service is bound inside the same guard, so it is bound only when the audio
            // service binding starts.
            bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver field doubles as a registered flag: it is non-null only between
        // registering here and unregistering in onStop.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Refreshes the controls at once; with no service yet they show the idle state until
        // onServiceConnected runs.
        updateNowPlayingUi();
    }

    /**
     * Saves an expandable list unless a save is already running, cancels the cache task, unbinds
     * both services, unregisters the receivers, drops cached views and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1589552032_ada42d4175_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // A bind still in flight counts as bound for unbinding, because bindService was already
        // called.
        boolean serviceBindingStarted = this.audioServiceBinding;
        if (this.audioServiceBound || serviceBindingStarted) {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }
        // serviceBindingStarted also covers the cache service, which was bound in the same onStart
        // step as the audio service.
        if (this.cacheServiceBound || serviceBindingStarted) {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
        }
        stopTitleBlink();
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Dropped so updateNowPlayingUi and setTrackTitle look the views up again after restart.
        this.titleView = null;
        this.seekBar = null;
        stopRefreshSpinner();
    }

    /**
     * Saves the scroll position on every pause so restoreListPosition can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Keeps the share action only when enabled and the refresh action only for expandable lists; a
     * spinner requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept in a field so the spinner can expand or collapse its action
        // view later.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entry that matches the stored mode: shuffle_mode_off for SEQUENTIAL and
     * on otherwise, then single, all or off for repeat.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu sub = shuffleMode.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode how = getShuffleMode();
                int idMenu = R.id.shuffle_mode_on;
                if (how == Playlist.ShuffleMode.SEQUENTIAL) {
                    idMenu = R.id.shuffle_mode_off;
                }
                MenuItem m = sub.findItem(idMenu);
                if (m != null) {
                    m.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu sub = repeatMode.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode how = getRepeatMode();
                int idMenu = R.id.repeat_mode_off;
                switch (how) {
                    case ONE_TRACK:
                        idMenu = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        idMenu = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem m = sub.findItem(idMenu);
                if (m != null) {
                    m.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The switch decides handled; anything not handled, including both shuffle choices, goes on to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved before expanding so the list reopens at the same row.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // Repeat choices need a list; without one they fall through to super.
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.share:
                // With a prepared service the text is its now-playing text plus the current item's
                // shareable URI. Otherwise it is built from the list's current item with
                // buildNowPlayingText. If it is still empty, it names the app.
                String nowPlayingText = "";
                if (this.audioService == null || !this.audioService.isPrepared()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        nowPlayingText = buildNowPlayingText(this.playlist.getCurrentItem());
                    }
                } else {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + currentItem.uri;
                    }
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppInfo.getName(this, this.appNameResId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Sends the stop action to the service when it exists.
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The item id is the row position set when the menu was built, and the group id picks the
     * action. Groups 1 to 3 set a sound, going first through the write settings request when the
     * app cannot yet change settings. Groups 11 to 19 act on the row's download, cache or
     * playback.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex = item.getItemId();
        // -1 means the item carries no row position, so it is not handled here.
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (this.ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        checkPermissionAndSetSound(1, itemIndex);
                    } else {
                        requestWriteSettingsPermission(1, itemIndex);
                    }
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        checkPermissionAndSetSound(2, itemIndex);
                    } else {
                        requestWriteSettingsPermission(2, itemIndex);
                    }
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        checkPermissionAndSetSound(3, itemIndex);
                    } else {
                        requestWriteSettingsPermission(3, itemIndex);
                    }
                }
                break;
            case 4:
                // A track with no usable text falls back to naming the app, like the share action
                // in the options menu.
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(itemIndex);
                        if (trackItem != null) {
                            String shareText = buildNowPlayingText(trackItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppInfo.getName(this, this.appNameResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                // Stores the item and shows dialog 3; onPrepareDialog then starts the lookup for
                // it.
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(itemIndex);
                    if (trackItem != null) {
                        this.pendingTrackItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            // Download then play: a PLAY intent for this row, with the playlist id,
            // PlaylistManager prefix, title and a pending JSON load intent, is wrapped in a
            // PendingIntent for the cache service to fire after the download. Each PendingIntent
            // gets a fresh IdGenerator request code, so the system does not reuse an earlier one
            // that matches.
            case 11:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(itemIndex);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        int requestId = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = trackItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", itemIndex);
                        playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589552032_ada42d4175_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1589552032_ada42d4175_PlaylistManager.createLoadIntent(this, "Audioplayer_1589552032_ada42d4175_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent onDownloadedAction = PendingIntent.getService(this, requestId, playIntent, 0);
                        if (onDownloadedAction != null) {
                            // With the cache service bound the download starts directly; otherwise
                            // the same request goes out as a DOWNLOAD intent with AUTOPLAY set.
                            if (this.cacheService != null) {
                                this.cacheService.download(trackItem.uri, false, true, onDownloadedAction);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", onDownloadedAction);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        // Reached only when PendingIntent.getService returned null.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Download without playback, bound or through a DOWNLOAD intent with AUTOPLAY false,
            // as in group 11.
            case 12:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(itemIndex);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        if (this.cacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            break;
                        }
                        this.cacheService.downloadAudio(trackItem.uri);
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem trackItem = this.playlist.getItem(itemIndex);
                    if (trackItem != null) {
                        this.cacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrack(itemIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the row is the current item of the list the service is
            // playing.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Starts the row over. The current playing row is also sought to 0 in the service,
            // while any row's stored progress is reset when the cache service is bound. The list
            // is redrawn only after one of these changes.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean canRefresh = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setItemProgress(this.playlist.getUri(itemIndex), 0);
                        }
                        canRefresh = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setItemProgress(this.playlist.getUri(itemIndex), 0);
                        canRefresh = true;
                    }
                    if (canRefresh) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the row's cached file, through a DELETE intent when the cache service is not
            // bound.
            case 19:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(itemIndex);
                    if (trackItem != null) {
                        if (this.cacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
                            startService(deleteIntent);
                            break;
                        }
                        this.cacheService.deleteCache(trackItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, also when a guard skipped the action.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            switch (view.getId()) {
                case R.id.play:
                    // Play hands this list to the service and starts at its current index, or at 0
                    // without a list.
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.startIndex = 0;
                        intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    return;
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                case R.id.prev:
                    // Previous and next go through the service when it plays this list; otherwise
                    // they only move this list's current index and redraw, without playing.
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new state.
                case R.id.indicator_shuffle:
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    return;
                case R.id.indicator_repeat:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                    // step.
                    Playlist.RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On a grant the sound is set for the pendingPosition stored by checkPermissionAndSetSound;
     * the pending pair is cleared afterwards whether or not it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults is empty when the request was interrupted, so the length is checked
                // before the first result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(this.pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(this.pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(this.pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPosition = -1;
    }

    /**
     * Expandable lists reload the ad when the user returns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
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
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // The cancelled task's callback never runs; nothing is left to look up.
        this.pendingTrackItem = null;
        // The service reference is dropped so code running after destruction finds no service.
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the sheet fields, the pending lookup, the spinner and list flags and the title text;
     * onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.trackInfoRequested);
        // The scroll offset is read from the sheet only while it is showing; otherwise the value
        // saved earlier is kept.
        if (this.trackInfoRequested && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoName", this.trackInfoName);
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoComment", this.trackInfoComment);
        outState.putString("TrackInfoUrl", this.trackInfoUrl);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.trackTitle);
    }

    /**
     * -1 means no swatch color, so the controls keep their background. The colors are still
     * reapplied from swatchTitleTextColor, where -1 again means the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int swatchTitleTextColor) {
        if (swatchRgb != -1) {
            this.toolbarColor = swatchRgb;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(swatchTitleTextColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Request code 50 is the write settings screen opened by requestWriteSettingsPermission. If
     * the permission is now granted and a request is pending, the storage check comes next;
     * otherwise the pending pair is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingPosition != -1) {
                    checkPermissionAndSetSound(this.pendingPermissionRequest, this.pendingPosition);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Shows the heading, divider and text of one track info field when it has a value, hides them otherwise.
    // Returns the text view if the field is shown.
    private TextView updateTrackInfoSection(int headingId, int lineId, int textId, String value) {
        View heading = this.trackInfoView.findViewById(headingId);
        View line = this.trackInfoView.findViewById(lineId);
        TextView text = (TextView) this.trackInfoView.findViewById(textId);
        // null and empty both hide the section; the text is set only when it is shown, so a hidden
        // view keeps its old text.
        boolean visible = value != null && value.length() > 0;
        if (heading != null) {
            heading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (line != null) {
            line.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (text != null) {
            if (visible) {
                text.setText(value);
            }
            text.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return visible ? text : null;
    }

    /**
     * Runs on every showing of dialogs 2 and 3. For 2 it fills the sheet from the trackInfo
     * fields, and for 3 it starts the lookup for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.trackInfoRequested && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing name shows the track_has_no_title text; a title from
                    // the tags or the stream follows it after a blank line.
                    String title = this.trackInfoName != null && this.trackInfoName.length() > 0 ? this.trackInfoName : getString(R.string.track_has_no_title);
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        String lineSep = System.getProperty("line.separator");
                        title = title + lineSep + lineSep + this.trackInfoTitle;
                    }
                    titleText.setText(title);
                }
                updateTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, this.trackInfoArtist);
                updateTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, this.trackInfoAlbum);
                // Passing null always hides the year section here.
                updateTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, null);
                updateTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, this.trackInfoComment);
                ((TextView) this.trackInfoView.findViewById(R.id.description_heading)).setText(R.string.track_info_url);
                // The description section is reused for the URL, which is why its heading text was
                // just set to track_info_url.
                TextView descriptionText = updateTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, this.trackInfoUrl);
                if (descriptionText != null) {
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the new text is laid out and the
                        // view knows its new height.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audioplayer_1589552032_ada42d4175.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingTrackItem;
            if (item != null) {
                // Live streams ask for listener stats with RemoteInfoTask2, unless this URL
                // already failed, in which case empty stats are shown at once.
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        this.pendingTrackItem = item;
                        RemoteInfoTask2 statsTask = new RemoteInfoTask2(new Audioplayer_1589552032_ada42d4175_StatsCallback(this, item));
                        this.trackInfoTask = statsTask;
                        statsTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ListenerStats.empty());
                    return;
                }
                this.pendingTrackItem = item;
                // Other items are read for tags by AssetInfoTask, from an asset descriptor for
                // bundled files or from the URI otherwise.
                AssetInfoTask tagTask = new AssetInfoTask(new Audioplayer_1589552032_ada42d4175_TrackInfoLoadedCallback(this, item));
                this.trackInfoTask = tagTask;
                if (item.isAsset()) {
                    try {
                        String url = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Bundled files sit under the list's folder when there is one. Example:
                        // folder "music" and uri "a.mp3" give "music/a.mp3"; a null or empty
                        // folder uses the uri alone.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        tagTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The file cannot be opened: the sheet shows the item's own title and
                        // description.
                        if (this.handler != null) {
                            this.handler.post(new Audioplayer_1589552032_ada42d4175_EmptyTrackInfoRunnable(this, item));
                        }
                    }
                    return;
                }
                tagTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item there is nothing to look up.
            if (this.handler != null) {
                this.handler.post(new Audioplayer_1589552032_ada42d4175_TrackInfoErrorRunnable(this));
            }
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
     * Takes PlaylistManager results. Loaded and expanded lists replace this screen's list, take
     * the stored modes, are synced with the service and shown. NOT_LOADED starts an expansion, and
     * an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // updateService stays true only when a service exists and it has no list or the
                // same list as this screen's old one, so another screen's playback is left alone.
                if (Audioplayer_1589552032_ada42d4175.this.audioService == null || Audioplayer_1589552032_ada42d4175.this.audioService.getPlaylist() != null
                        && !Audioplayer_1589552032_ada42d4175.this.audioService.getPlaylist().isSameAs(Audioplayer_1589552032_ada42d4175.this.playlist)) {
                    updateService = false;
                }
                // The modes are read before the swap, because getRepeatMode and getShuffleMode can
                // fall back to the current list.
                Playlist.RepeatMode repeatMode = Audioplayer_1589552032_ada42d4175.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1589552032_ada42d4175.this.getShuffleMode();
                Playlist loaded = Audioplayer_1589552032_ada42d4175_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    Audioplayer_1589552032_ada42d4175.this.playlist = loaded;
                    Audioplayer_1589552032_ada42d4175.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1589552032_ada42d4175.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1589552032_ada42d4175.this.syncServicePlaylist(Audioplayer_1589552032_ada42d4175.this.playlist);
                    Audioplayer_1589552032_ada42d4175.this.refreshPlaylistView();
                    Audioplayer_1589552032_ada42d4175.this.updateModeIcons();
                    // A freshly loaded list is written back to the JSON file at once.
                    Audioplayer_1589552032_ada42d4175.this.savePlaylist();
                    if (updateService) {
                        Audioplayer_1589552032_ada42d4175.this.audioService.setPlaylist(Audioplayer_1589552032_ada42d4175.this.playlist);
                        Audioplayer_1589552032_ada42d4175.this.audioService.startIndex = 0;
                    }
                    Audioplayer_1589552032_ada42d4175.this.updateNowPlayingUi();
                    if (Audioplayer_1589552032_ada42d4175.this.audioService != null && Audioplayer_1589552032_ada42d4175.this.isPlayingCurrentPlaylist()
                            && Audioplayer_1589552032_ada42d4175.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1589552032_ada42d4175.this.startTitleBlink();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so a fresh expansion is started.
                Audioplayer_1589552032_ada42d4175.this.expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audioplayer_1589552032_ada42d4175.this.audioService == null || Audioplayer_1589552032_ada42d4175.this.audioService.getPlaylist() != null
                        && !Audioplayer_1589552032_ada42d4175.this.audioService.getPlaylist().isSameAs(Audioplayer_1589552032_ada42d4175.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1589552032_ada42d4175.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1589552032_ada42d4175.this.getShuffleMode();
                Playlist expanded = Audioplayer_1589552032_ada42d4175_PlaylistManager.getLoadedPlaylist();
                if (expanded != null) {
                    Audioplayer_1589552032_ada42d4175.this.playlist = expanded;
                    Audioplayer_1589552032_ada42d4175.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1589552032_ada42d4175.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1589552032_ada42d4175.this.syncServicePlaylist(Audioplayer_1589552032_ada42d4175.this.playlist);
                    Audioplayer_1589552032_ada42d4175.this.refreshPlaylistView();
                    Audioplayer_1589552032_ada42d4175.this.updateModeIcons();
                    if (updateService) {
                        Audioplayer_1589552032_ada42d4175.this.audioService.setPlaylist(Audioplayer_1589552032_ada42d4175.this.playlist);
                        Audioplayer_1589552032_ada42d4175.this.audioService.startIndex = 0;
                    }
                }
                // The spinner stops whether or not an expanded list was delivered.
                Audioplayer_1589552032_ada42d4175.this.stopRefreshSpinner();
                return;
            }
            // PLAYLIST_SAVED needs no action here; for ERROR only the ERROR_EXPANDING status does
            // anything.
            if (!"com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev397790.app740100.Audioplayer_1589552032_ada42d4175.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1589552032_ada42d4175.this.stopRefreshSpinner();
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
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from playback broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Events are handled only while the service plays this screen's list; events for other
            // lists are dropped.
            if (!Audioplayer_1589552032_ada42d4175.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, the pause button and a zeroed bar, and ends
                    // any blink.
                    case Preparing:
                        if (Audioplayer_1589552032_ada42d4175.this.audioService != null) {
                            Audioplayer_1589552032_ada42d4175.this.setTrackTitle(Audioplayer_1589552032_ada42d4175.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1589552032_ada42d4175.this.updatePlayPauseButtons(true);
                        Audioplayer_1589552032_ada42d4175.this.stopTitleBlink();
                        if (Audioplayer_1589552032_ada42d4175.this.seekBar != null) {
                            Audioplayer_1589552032_ada42d4175.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1589552032_ada42d4175.this.setCurrentTime("0:00");
                        break;
                    // Stopped resets the progress and clears a real title to empty, but leaves
                    // no_track as it is.
                    case Stopped:
                        Audioplayer_1589552032_ada42d4175.this.resetProgress();
                        Audioplayer_1589552032_ada42d4175.this.updatePlayPauseButtons(false);
                        Audioplayer_1589552032_ada42d4175.this.stopTitleBlink();
                        if (Audioplayer_1589552032_ada42d4175.this.trackTitle != null
                                && !Audioplayer_1589552032_ada42d4175.this.trackTitle.equals(Audioplayer_1589552032_ada42d4175.this.getString(R.string.no_track))) {
                            Audioplayer_1589552032_ada42d4175.this.setTrackTitle("");
                        }
                        break;
                    // Playing runs a full refresh, which also restarts the progress poll.
                    case Playing:
                        Audioplayer_1589552032_ada42d4175.this.updateNowPlayingUi();
                        Audioplayer_1589552032_ada42d4175.this.updatePlayPauseButtons(true);
                        Audioplayer_1589552032_ada42d4175.this.stopTitleBlink();
                        break;
                    // Paused shows play and blinks the elapsed time.
                    case Paused:
                        Audioplayer_1589552032_ada42d4175.this.updatePlayPauseButtons(false);
                        Audioplayer_1589552032_ada42d4175.this.startTitleBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so row states follow.
                RecyclerView.Adapter adapter = Audioplayer_1589552032_ada42d4175.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Moves the bar and the elapsed time to the broadcast position, given in the same
            // units as getCurrentPosition.
            if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1589552032_ada42d4175.this.seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
                    Audioplayer_1589552032_ada42d4175.this.seekBar.setProgress(position);
                    Audioplayer_1589552032_ada42d4175.this.setCurrentTime(formatTime(position));
                }
                return;
            }
            // Empty or missing text becomes no_track. Non-empty text that arrives while the
            // service is stopped and a real title is shown clears the title instead.
            if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (Audioplayer_1589552032_ada42d4175.this.audioService != null
                            && Audioplayer_1589552032_ada42d4175.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1589552032_ada42d4175.this.trackTitle != null
                            && !Audioplayer_1589552032_ada42d4175.this.trackTitle.equals(Audioplayer_1589552032_ada42d4175.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Audioplayer_1589552032_ada42d4175.this.getString(R.string.no_track);
                }
                Audioplayer_1589552032_ada42d4175.this.setTrackTitle(text);
                return;
            }
            // TRACK_CHANGED needs no work here; ERROR shows its message in the title line.
            if (!"com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                if (message != null) {
                    Audioplayer_1589552032_ada42d4175.this.setTrackTitle(message);
                }
            }
        }
    }
}
