/*
 * Robolectric tests that drive the playlist manager service through start commands and record its
 * local broadcasts, plus plain tests of Playlist navigation. Each service test calls start to
 * create the service and register a receiver that appends every matching broadcast to a shared
 * list. Then send issues an action and polls the main looper until a new broadcast arrives. Remote
 * playlists come from a loopback HTTP server whose URL is stored in the static remoteList, which
 * ExpandingManager's resources return as the only track file. tearDown unblocks any waiting server
 * handler, stops the server and destroys the service.
 */
package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Actions and broadcasts are named by appending "action." or "broadcast." and a name to this
     * prefix, e.g. PREFIX + "broadcast.PLAYLIST_SAVED".
     */
    private static final String PREFIX = "com.ixlerel.dev397790.app740100.Audioplayer_1589549469_af345052c3.PlaylistManager.";
    /**
     * Extra keys are this prefix plus a name such as FILENAME, STATUS, MAX_AGE_MILLISECS or
     * PLAYLIST_ID.
     */
    private static final String EXTRA = "com.ixlerel.dev397790.app740100.PlaylistManager.extra.";
    /**
     * Name of the file in the app's private storage that SAVE writes, LOAD reads and EXPAND is
     * given.
     */
    private static final String FILE = "Audioplayer_1589549469_af345052c3_playlist.json";

    /** Stands for the player's track files array, whose only entry is a remote playlist. */
    static String remoteList;

    /** The manager with resources whose track arrays hold one "playlist" entry. */
    public static class ExpandingManager extends Audioplayer_1589549469_af345052c3_PlaylistManager {
        /**
         * Each call wraps the real resources in a new Resources whose getStringArray ignores the
         * real array contents.
         */
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // The track_types id yields {"playlist"}, the track_files id yields
                    // {remoteList}, and any other id, such as titles or descriptions, yields
                    // {"Radio"}. EXPAND therefore sees one playlist entry pointing at the test
                    // server.
                    return new String[]{id == R.array.Audioplayer_1589549469_af345052c3_track_types ? "playlist" : id == R.array.Audioplayer_1589549469_af345052c3_track_files ? remoteList : "Radio"};
                }
            };
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The receiver fills this on the main looper; send compares its size before and after a
     * command.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private HttpServer server;
    /**
     * Counted down only in tearDown, so a handler started by serve with block set waits until the
     * test ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private ServiceController<? extends Audioplayer_1589549469_af345052c3_PlaylistManager> manager;
    /**
     * Incremented before each startCommand so that every command gets its own start id.
     */
    private int startId;

    @After
    public void tearDown() {
        // Unblocks any handler still waiting in serve before the server is stopped.
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
        if (manager != null) {
            manager.destroy();
        }
    }

    /**
     * Must run before send, because send uses the created service and reads the list filled by the
     * receiver registered here.
     */
    private void start(Class<? extends Audioplayer_1589549469_af345052c3_PlaylistManager> type) {
        manager = Robolectric.buildService(type).create();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only these five broadcast actions are collected; any other action the manager sends is
        // ignored.
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Sends an action to the manager and waits for its next broadcast. */
    private Intent send(String action, Intent extras) throws InterruptedException {
        // Remembering the count makes the result the first broadcast after this command, even when
        // earlier ones are already in the list.
        int before = broadcasts.size();
        Intent intent = new Intent(PREFIX + "action." + action).putExtras(extras);
        manager.withIntent(intent).startCommand(0, ++startId);
        // Polls at most 500 times at 10 ms, about 5 s, idling the main looper each time so that
        // broadcasts sent from worker threads are delivered.
        for (int i = 0; i < 500 && broadcasts.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived, get throws IndexOutOfBoundsException and the test fails.
        return broadcasts.get(before);
    }

    /**
     * The tests pass 60000 for a fresh file, 10 for a file that has aged 20 ms, and 0 for missing
     * or unreadable files.
     */
    private static Intent load(String filename, long maxAge) {
        return new Intent().putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * Passes the four track array resource ids and the file name. With ExpandingManager these ids
     * resolve to the overridden arrays.
     */
    private static Intent expand() {
        return new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1589549469_af345052c3_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1589549469_af345052c3_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589549469_af345052c3_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1589549469_af345052c3_track_types)
                .putExtra(EXTRA + "FILENAME", FILE);
    }

    /**
     * Built from the app's real arrays; managerSavesAndLoadsPlaylist expects two ASSET items from
     * them.
     */
    private Playlist resourcePlaylist() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context).fromResources(context,
                R.array.Audioplayer_1589549469_af345052c3_track_files, R.array.Audioplayer_1589549469_af345052c3_track_titles,
                R.array.Audioplayer_1589549469_af345052c3_track_descriptions, R.array.Audioplayer_1589549469_af345052c3_track_types);
        builder.id = "Audioplayer_1589549469_af345052c3/playlist";
        return builder.build();
    }

    private void serve(String path, String body, boolean block) throws Exception {
        // Port 0 lets the system choose a free loopback port. The same handler answers every path
        // with 200 and the given body.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                if (block) {
                    release.await();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the body is still sent afterwards.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        remoteList = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    @Test
    public void managerSavesAndLoadsPlaylist() throws Exception {
        start(Audioplayer_1589549469_af345052c3_PlaylistManager.class);
        Playlist playlist = resourcePlaylist();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(1);
        Audioplayer_1589549469_af345052c3_PlaylistManager.setCurrentPlaylist(playlist);
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", send("SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILE)).getAction());

        // Cleared so that the checks below can only pass through a playlist restored from the
        // file.
        Audioplayer_1589549469_af345052c3_PlaylistManager.setCurrentPlaylist(null);
        // A 60000 ms maximum age is far more than the time since SAVE, so the file counts as
        // fresh.
        Intent loaded = send("LOAD", load(FILE, 60000));
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        assertEquals(playlist.id, loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist read = Audioplayer_1589549469_af345052c3_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(playlist.getItem(i).uri, read.getItem(i).uri);
            assertEquals(playlist.getItem(i).title, read.getItem(i).title);
            assertEquals(AudioItem.TrackType.ASSET, read.getItem(i).type);
        }
        assertEquals(Playlist.ShuffleMode.SHUFFLE, read.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals(1, read.getCurrentIndex());
        // Checks that the saved shuffle order survives the round trip, in addition to the index
        // and modes.
        assertTrue(read.hasSameOrder(playlist));
    }

    @Test
    public void staleAndMissingFilesAreNotLoaded() throws Exception {
        start(Audioplayer_1589549469_af345052c3_PlaylistManager.class);
        Audioplayer_1589549469_af345052c3_PlaylistManager.setCurrentPlaylist(resourcePlaylist());
        send("SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILE));
        // Makes the saved file older than the 10 ms maximum age used next, so LOAD reports STALE.
        Thread.sleep(20);

        Intent stale = send("LOAD", load(FILE, 10));
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        // missing.json is never written, so the status is NOT_FOUND rather than STALE.
        assertEquals("NOT_FOUND", send("LOAD", load("missing.json", 0)).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandReplacesRemotePlaylistByItsTracks() throws Exception {
        // One entry has a relative path and duration 215. The other is an absolute URL with
        // duration -1, which the assertions below expect to become a live stream.
        serve("/radio/list.m3u", "#EXTM3U\n#EXTINF:215,Song A\nsong-a.mp3\n#EXTINF:-1,Live Radio\nhttp://127.0.0.1:9/stream\n", false);
        start(ExpandingManager.class);
        Playlist.PlaylistBuilder template = new Playlist.PlaylistBuilder(context);
        template.id = "Audioplayer_1589549469_af345052c3/playlist";
        template.ownerClassName = Audioplayer_1589549469_af345052c3.class.getName();
        Audioplayer_1589549469_af345052c3_PlaylistManager.setCurrentPlaylist(template.build());

        Intent expanded = send("EXPAND", expand());
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
        Playlist playlist = Audioplayer_1589549469_af345052c3_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, playlist.size());
        // The relative entry is resolved against the playlist URL, so ".../radio/list.m3u" becomes
        // ".../radio/song-a.mp3".
        assertEquals(remoteList.replace("list.m3u", "song-a.mp3"), playlist.getUri(0));
        assertEquals("Song A", playlist.getItem(0).title);
        assertFalse(playlist.getItem(0).type.isLiveStream());
        assertEquals("Live Radio", playlist.getItem(1).title);
        assertTrue(playlist.getItem(1).type.isLiveStream());
        // Its notification keeps opening the player that owns it.
        assertEquals(Audioplayer_1589549469_af345052c3.class.getName(), playlist.ownerClassName);
    }

    @Test
    public void cancelStopsRunningExpand() throws Exception {
        // The handler blocks until tearDown, so the expand is still waiting for its download when
        // CANCEL arrives.
        serve("/list.pls", "[playlist]\nFile1=a.mp3\n", true);
        start(ExpandingManager.class);
        Playlist.PlaylistBuilder template = new Playlist.PlaylistBuilder(context);
        template.id = "Audioplayer_1589549469_af345052c3/playlist";
        Audioplayer_1589549469_af345052c3_PlaylistManager.setCurrentPlaylist(template.build());
        // Starts EXPAND without waiting for a broadcast, since none comes while the server blocks.
        manager.withIntent(new Intent(PREFIX + "action.EXPAND").putExtras(expand())).startCommand(0, ++startId);
        // Gives the expand time to reach the server before it is cancelled.
        Thread.sleep(300);

        Intent cancelled = send("CANCEL", new Intent());
        assertEquals(PREFIX + "broadcast.ERROR", cancelled.getAction());
        assertEquals("CANCELLED_EXPANDING", cancelled.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void unreadableFileEndsLoadWithErrorLoading() throws Exception {
        start(Audioplayer_1589549469_af345052c3_PlaylistManager.class);
        // Creates an empty file. With maximum age 0 it is still read, and the load ends with
        // ERROR_LOADING rather than STALE.
        context.openFileOutput(FILE, Context.MODE_PRIVATE).close();
        Intent notLoaded = send("LOAD", load(FILE, 0));
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", notLoaded.getAction());
        assertEquals("ERROR_LOADING", notLoaded.getStringExtra(EXTRA + "STATUS"));
        // A failed load must not leave the manager marked as loading.
        assertFalse(Audioplayer_1589549469_af345052c3_PlaylistManager.isLoading(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cancelBeforeQueuedExpandIsReportedOnce() throws Exception {
        start(Audioplayer_1589549469_af345052c3_PlaylistManager.class);
        Audioplayer_1589549469_af345052c3_PlaylistManager.setCurrentPlaylist(resourcePlaylist());
        // CANCEL arrives while nothing is running and gives no broadcast of its own. Instead, the
        // queued EXPAND below reports the cancellation.
        manager.withIntent(new Intent(PREFIX + "action.CANCEL")).startCommand(0, ++startId);
        assertEquals("CANCELLED_EXPANDING", send("EXPAND", expand()).getStringExtra(EXTRA + "STATUS"));
        // Waits and idles again so that any late second broadcast would be caught by the count
        // check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheEnds() {
        Playlist playlist = resourcePlaylist();
        playlist.setCurrentIndex(1);
        assertFalse(playlist.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(1, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(1, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(1, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffledOrderStartsAtCurrentTrackAndVisitsEachOnce() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("id", "title");
        String[] files = {"a", "b", "c", "d", "e", "f"};
        // The same six strings serve as files, titles and descriptions.
        builder.addTracks(files, files, files, new String[]{"asset", "asset", "asset", "asset", "asset", "asset"});
        Playlist playlist = builder.build();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.setCurrentIndex(3);
        playlist.shuffle();
        Set<Integer> seen = new HashSet<>();
        seen.add(playlist.getCurrentIndex());
        while (playlist.next(Playlist.AdvanceReason.MANUAL)) {
            // seen.add returns false on a repeated index, which fails the test.
            assertTrue(seen.add(playlist.getCurrentIndex()));
        }
        assertEquals(6, seen.size());
    }
}
