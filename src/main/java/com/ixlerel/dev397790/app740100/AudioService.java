package com.ixlerel.dev397790.app740100;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current playlist through a MediaPlayer. The players bind it to read its state and
 * send it their requests (play, pause, stop, next, previous) as intents; it reports back with
 * local broadcasts and shows a notification while a track plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }

    private static final String PREFIX = "com.ixlerel.dev397790.app740100.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    private static final String CHANNEL_ID = "audio_playback";
    /** The cache the players switch the audio cache service to. */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final int NOTIFICATION_ID = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The created instance, touched on the main thread only. */
    private static AudioService instance;

    /** Set right after setPlaylist by the players; playback does not depend on it. */
    public int startIndex;

    private LocalBroadcastManager broadcaster;
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean prepared;
    private boolean streaming;
    private boolean autoPlay;
    private int playerType;
    private String nowPlayingText;
    private Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    /** A PLAY request waiting for its playlist to be loaded. */
    private String pendingPlaylistId;
    private int pendingTrackIndex;

    /**
     * Called by a playlist manager (on its worker thread) with a playlist it read from its file.
     * A PLAY request that waits for this playlist plays it.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && loaded != null && loaded.id != null
                        && loaded.id.equals(instance.pendingPlaylistId)) {
                    instance.pendingPlaylistId = null;
                    instance.setPlaylist(loaded);
                    instance.play(instance.pendingTrackIndex);
                }
            }
        });
    }

    /**
     * Called by a playlist manager with the source of a playlist it expanded: the saved file was
     * not used, so a PLAY request waiting for it is dropped.
     */
    public static void onPlaylistExpanded(final Playlist source) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && source != null && source.id != null
                        && source.id.equals(instance.pendingPlaylistId)) {
                    instance.pendingPlaylistId = null;
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            handlePlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                prepare(playlist.getCurrentItem());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                prepare(playlist.getCurrentItem());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void handlePlay(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX,
                playlist != null ? playlist.getCurrentIndex() : 0);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        // A request for another playlist (a finished download) loads that playlist first.
        if (playlistId != null && loadIntent != null
                && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlaylistId = playlistId;
            pendingTrackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                setNowPlayingText(title);
            }
            try {
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                pendingPlaylistId = null;
                broadcastError(getString(R.string.error_no_playlist));
            }
            return;
        }
        play(index);
    }

    /**
     * Plays the track at index (the first of the play order when index is none): a paused track
     * resumes, a track already starting or playing goes on, any other track is prepared from its
     * source.
     */
    private void play(int index) {
        if (playlist != null && !playlist.isValidIndex(index)) {
            // No track chosen yet (-1): start at the first track of the play order.
            playlist.setCurrentIndex(-1);
            if (playlist.next(Playlist.AdvanceReason.MANUAL)) {
                index = playlist.getCurrentIndex();
            }
        }
        if (playlist == null || !playlist.isValidIndex(index)) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        AudioItem item = playlist.getItem(index);
        playlist.setCurrentIndex(index);
        if (player != null && AudioItem.areSame(item, currentItem) && state != PlaybackState.Stopped) {
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        prepare(item);
    }

    private void prepare(AudioItem item) {
        releasePlayer();
        currentItem = item;
        streaming = false;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        broadcaster.sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        setNowPlayingText(describe(item));
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                String path = TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri;
                AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                String cachedFile = getCachedFile(item.uri);
                streaming = cachedFile == null;
                player.setDataSource(streaming ? item.uri : cachedFile);
            }
        } catch (IOException | RuntimeException e) {
            fail();
            return;
        }
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * End of a track: the playlist's repeat mode and play order decide what follows (the same
     * track for ONE_TRACK, the first after the last for ALL_TRACKS); with nothing to follow
     * playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist == null) {
            stop();
        } else if (playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            prepare(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    private void fail() {
        String name = currentItem != null ? describe(currentItem) : "";
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcastError(getString(R.string.unable_to_play_track, name));
    }

    private void pause() {
        if (player != null && state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcaster.sendBroadcast(intent);
        updateNotification();
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcaster.sendBroadcast(intent);
    }

    private static Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /** The downloaded file of a remote track in the players' audio cache, or null. */
    private static String getCachedFile(String uri) {
        AudioCacheMap cache = AudioCacheService.getCache(CACHE_FILENAME);
        if (cache != null && cache.isCached(uri)) {
            File file = new File(cache.getPath(uri));
            if (file.exists()) {
                return file.getPath();
            }
        }
        return null;
    }

    private static String describe(AudioItem item) {
        String text = !TextUtils.isEmpty(item.title) ? item.title : item.uri;
        if (!TextUtils.isEmpty(item.artist)) {
            text = item.artist + " - " + text;
        }
        return text;
    }

    /**
     * While a track starts or plays the service runs in the foreground with a notification that
     * opens the player owning the playlist; paused, the notification stays but can be dismissed.
     */
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open;
        if (playlist != null && playlist.ownerClassName != null) {
            open = new Intent().setClassName(this, playlist.ownerClassName);
        } else {
            open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        open.putExtra(EXTRA_FROM_NOTIFICATION, true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlaybackState.Paused
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(playlist != null && playlist.title != null
                        ? playlist.title : getString(R.string.app_name))
                .setContentText(nowPlayingText)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags))
                .setOngoing(state != PlaybackState.Paused)
                .build();
        if (state == PlaybackState.Paused) {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Hands the service a playlist. Playback is not started or changed, unless auto-play was asked
     * for: then the new playlist's current track starts.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
            repeatMode = playlist.repeatMode;
            if (autoPlay) {
                autoPlay = false;
                play(playlist.getCurrentIndex());
            }
        }
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int millis) {
        if (prepared) {
            player.seekTo(millis);
            Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, millis);
            broadcaster.sendBroadcast(intent);
        }
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** A track is prepared, so its duration and position are known. */
    public boolean isPrepared() {
        return prepared;
    }

    /** The current track comes from the network, not from the assets or the audio cache. */
    public boolean isStreaming() {
        return streaming;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : shuffleMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    /** Whether the playlist handed over next starts by itself; the players pass false. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
