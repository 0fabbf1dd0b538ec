/*
 * Tests AudioService by sending it intents through a Robolectric ServiceController and recording
 * every playback broadcast as one flat event list. A state change is recorded as its STATE extra,
 * a seek as "position N", an error as "error" plus its message, and a track change as the bare
 * action. Every data source is set up as a 2 s track that prepares at once. The main looper is
 * idled after each intent, so media player callbacks and broadcasts have run before the asserts.
 * playFromPlayer sends the requests a player would: it hands over the playlist, turns off autoplay
 * and sends PLAY with a track index. The tests cover transport controls, repeat at the end of a
 * list, loading another playlist through a pending intent, cached and streamed tracks, data source
 * errors and the playlist adapter.
 */
package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static final String PKG = "com.ixlerel.dev397790.app740100.";
    /**
     * Track length reported for every source. endOfLastTrackFollowsRepeatMode idles 100 ms past it
     * to reach the end of the track.
     */
    private static final int TRACK_MILLIS = 2000;

    /**
     * Cleared by some tests after setup so only later events are compared.
     */
    private final List<String> events = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Host side: every data source the tests play is a 2 s track that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        IntentFilter filter = new IntentFilter();
        // The four playback broadcasts; the receiver turns each into one entry in events.
        for (String action : new String[]{"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(PKG + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Strips the prefix plus "broadcast." so the branches compare bare action names.
                String action = intent.getAction().substring((PKG + "broadcast.").length());
                if (action.equals("STATE_CHANGED")) {
                    events.add(intent.getStringExtra(PKG + "extra.STATE"));
                } else if (action.equals("POSITION_CHANGED")) {
                    // -1 is the default if the position extra is absent, so a missing extra shows
                    // up as "position -1".
                    events.add("position " + intent.getIntExtra(PKG + "extra.SEEK_POSITION", -1));
                } else if (action.equals("ERROR")) {
                    events.add("error " + intent.getStringExtra(PKG + "extra.ERROR_MESSAGE"));
                } else {
                    events.add(action);
                }
            }
        }, filter);
        // As a player binds it: START intent, the binder hands over the service.
        Intent start = new Intent(PKG + "audio.action.START", null, context, AudioService.class);
        // Player type 0 travels with the START intent that both creates and binds the service.
        start.putExtra(PKG + "extra.PLAYER_TYPE", 0);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // The binder's serviceRef leads to the service itself, so the tests can call it directly.
        ServiceBinder binder = (ServiceBinder) controller.get().onBind(start);
        service = (AudioService) binder.serviceRef.get();
        // The player's own playlist, built from its resource arrays of files, titles, descriptions
        // and types. The asserts show its first two files are track01.wav and track02.wav.
        playlist = new Playlist.PlaylistBuilder(context)
                .fromResources(context, R.array.Audioplayer_1589544777_33239f7a37_track_files,
                        R.array.Audioplayer_1589544777_33239f7a37_track_titles,
                        R.array.Audioplayer_1589544777_33239f7a37_track_descriptions,
                        R.array.Audioplayer_1589544777_33239f7a37_track_types)
                .build();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Clears the shared cache entry, which downloadedTrackPlaysFromTheCache fills, so later
        // tests see no cached track.
        AudioCacheService.putCache("audio_cache.dat", null);
    }

    private void send(String action, int trackIndex) {
        // The component is the service's own class, so the controller hands the intent to this
        // service.
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), service.getClass());
        intent.putExtra(PKG + "extra.TRACK_INDEX", trackIndex);
        send(intent);
    }

    private void send(String action) {
        send(new Intent(action, null, RuntimeEnvironment.getApplication(), service.getClass()));
    }

    private void send(Intent intent) {
        // Start id 1 on each send; idling then runs the media player callbacks and broadcasts the
        // command set off.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playFromPlayer(int trackIndex) {
        service.setPlaylist(playlist);
        // Reset to 0 and autoplay turned off before each play, so each request starts from the
        // same settings.
        service.startIndex = 0;
        service.setAutoPlay(false);
        send(service.getPlayAction(), trackIndex);
    }

    @Test
    public void playPreparesAndPlaysTheTrack() {
        // Set so the notification's content intent has a player to open.
        playlist.ownerClassName = PKG + "Audioplayer_1589544777_33239f7a37";
        playFromPlayer(1);
        // One track change, then preparation, then playback; no other broadcast is expected.
        assertEquals(List.of("TRACK_CHANGED", "Preparing", "Playing"), events);
        assertEquals("track02.wav", service.getCurrentItem().uri);
        assertEquals("Second Track", service.getNowPlayingText());
        // A resource track plays as not streaming, and its duration comes from the shadow's 2000
        // ms.
        assertTrue(service.isPrepared() && service.isPlaying() && !service.isStreaming());
        assertEquals(TRACK_MILLIS, service.getDuration());
        // The notification brings the owning player back.
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(playlist.ownerClassName, open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void transportRequestsChangeStateAndTrack() {
        // getCurrentIndex before any choice gives the first track.
        playFromPlayer(playlist.getCurrentIndex()); // none chosen yet: the first track
        assertEquals("track01.wav", service.getCurrentItem().uri);
        events.clear();
        send(service.getPauseAction());
        assertTrue(service.isPaused());
        // seekTo is called directly on the service, so the looper is idled by hand to deliver the
        // seek completion.
        service.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, service.getCurrentPosition());
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        // Pausing, seeking and resuming produce exactly these three events, with no track change.
        assertEquals(List.of("Paused", "position 1500", "Playing"), events);
        send(service.getNextAction());
        assertEquals("track02.wav", service.getCurrentItem().uri);
        // Next then previous returns to track01.wav, and playback goes on throughout.
        send(service.getPreviousAction());
        assertEquals("track01.wav", service.getCurrentItem().uri);
        assertTrue(service.isPlaying());
        send(service.getStopAction());
        // Stop also releases preparation, so a later play must prepare again.
        assertTrue(service.isStopped() && !service.isPrepared());
    }

    @Test
    public void endOfLastTrackFollowsRepeatMode() {
        // Each row gives a repeat mode, the state expected after the last track ends and the track
        // then current. OFF stops on track02.wav, ALL_TRACKS wraps to track01.wav, and ONE_TRACK
        // replays track02.wav.
        String[][] expected = {{"OFF", "Stopped", "track02.wav"}, {"ALL_TRACKS", "Playing", "track01.wav"},
                {"ONE_TRACK", "Playing", "track02.wav"}};
        for (String[] c : expected) {
            service.setRepeatMode(Playlist.RepeatMode.valueOf(c[0]));
            // Set on both the service and the playlist before each play.
            playlist.repeatMode = Playlist.RepeatMode.valueOf(c[0]);
            playFromPlayer(1);
            events.clear();
            // Track 1 is the last of the two, so 2100 ms moves the clock past its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS + 100));
            // The mode name is the assert message, so a failure shows which row broke.
            assertEquals(c[0], c[1], service.getState().name());
            assertEquals(c[0], c[2], service.getCurrentItem().uri);
            // A stop gives only Stopped; a replay or wrap gives a full track change, prepare and
            // play.
            assertEquals(c[0], c[1].equals("Stopped") ? List.of("Stopped") : List.of("TRACK_CHANGED", "Preparing", "Playing"), events);
            // Stopped so the next row starts from a stopped service.
            send(service.getStopAction());
        }
    }

    @Test
    public void playOfAnotherPlaylistLoadsItFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // The service the pending intent starts when a PLAY names a playlist the service does not
        // hold.
        Intent load = new Intent().setClassName(context, PKG + "Audioplayer_1589544777_33239f7a37_PlaylistManager");
        Intent play = new Intent(service.getPlayAction(), null, context, AudioService.class);
        play.putExtra(PKG + "extra.TRACK_INDEX", 1);
        play.putExtra(PKG + "extra.PLAYLIST_ID", "player/playlist_0");
        play.putExtra(PKG + "extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, 1, load, PendingIntent.FLAG_IMMUTABLE));
        send(play);
        // The first started service is the playlist loader, and nothing plays while the playlist
        // is missing.
        assertEquals(load.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());
        assertTrue(service.isStopped());
        // The id matches the one in the PLAY intent, so onPlaylistLoaded can pair the loaded
        // playlist with the waiting request.
        playlist.id = "player/playlist_0";
        AudioService.onPlaylistLoaded(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the playlist arrives, the service adopts it and plays the requested index 1.
        assertTrue(service.isPlaying() && service.getPlaylist() == playlist);
        assertEquals("track02.wav", service.getCurrentItem().uri);
    }

    @Test
    public void downloadedTrackPlaysFromTheCache() throws IOException {
        String url = "http://127.0.0.1:9/downloaded.mp3";
        // A cache map with a real empty file for the first URL, marked as cached and published
        // under the shared cache name.
        AudioCacheMap cache = new AudioCacheMap(8, null);
        String path = cache.createPath(url);
        new File(path).getParentFile().mkdirs();
        new File(path).createNewFile();
        cache.setPath(url, path);
        cache.setCached(url, true);
        AudioCacheService.putCache("audio_cache.dat", cache);
        // Both URLs point at port 9 on loopback. Only the first is in the cache, so the second has
        // to stream.
        playlist = new Playlist.PlaylistBuilder("test/playlist", "Remote")
                .addTracks(new String[]{url, "http://127.0.0.1:9/other.mp3"}, new String[]{"A", "B"},
                        new String[]{"", ""}, new String[]{"file", "file"})
                .build();
        playFromPlayer(0);
        // The cached track plays from its file, not as a stream.
        assertTrue(service.isPlaying() && !service.isStreaming());
        send(service.getNextAction());
        // The uncached second track plays but is flagged as streaming.
        assertTrue(service.isPlaying() && service.isStreaming());
    }

    @Test
    public void failingDataSourceBroadcastsError() {
        String url = "http://127.0.0.1:9/missing.mp3";
        // setDataSource for this URL throws, standing in for a refused connection.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("refused"));
        playlist = new Playlist.PlaylistBuilder("test/playlist", "Remote")
                .addTracks(new String[]{url}, new String[]{"Remote"}, new String[]{""}, new String[]{"file"})
                .build();
        playFromPlayer(0);
        // The track change comes first, then Stopped, then the error, whose message names the
        // track's title.
        assertEquals(List.of("TRACK_CHANGED", "Stopped", "error Unable to play Remote."), events);
        assertTrue(service.isStopped());
    }

    @Test
    public void adapterShowsTitlesAndReportsTappedTrack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> taps = new ArrayList<>();
        // Marks row 1 as current, which the adapter shows by activating that row's view.
        playlist.setCurrentIndex(1);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // taps::add records the index of each tapped row; the context menu callback does nothing
        // here.
        list.setAdapter(new PlaylistAdapter(activity, taps::add, (ContextMenu menu, int position) -> { },
                playlist, R.layout.audio_list_row_audioplayer_1589544777_33239f7a37));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Both rows fit in the 800 px height, so both are laid out.
        assertEquals(2, list.getChildCount());
        assertEquals("First Track", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Second Track", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        // A click on row 1 reports position 1 and leaves row 1 as the only activated row.
        list.getChildAt(1).performClick();
        assertEquals(List.of(1), taps);
        assertTrue(list.getChildAt(1).isActivated() && !list.getChildAt(0).isActivated());
    }
}
