/*
 * Robolectric tests for two background tasks. One fetches a stats page from a local HTTP server
 * and turns it into listener numbers or an error report. The other reads track tags through a
 * shadowed MediaMetadataRetriever. A fresh server runs on a free loopback port for each test, and
 * every task callback appends to the shared results list, which the assertions then index in
 * order. Each test calls serve before load, since the page must be registered before the task
 * requests it.
 */
package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private HttpServer server;
    private String streamUrl;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs don't collide; the backlog of
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        // Only the host and port of this stream URL match the server; the tests expect the task to
        // reach the /7.html context from it.
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(int status, String page) {
        // HttpServer rejects a second context with the same path, so serve can be called only once
        // per test.
        server.createContext("/7.html", exchange -> {
            // ISO-8859-1 gives one byte per character, so body.length matches the page text for
            // these ASCII pages.
            byte[] body = page.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private void load() throws Exception {
        // A success adds one stats object, while an error adds the URL and then the code, which is
        // why the error tests read indexes 1 and 2.
        RemoteInfoTask2 task = new RemoteInfoTask2(new RemoteInfoTask2.LoadCallback() {
            @Override
            public void onLoaded(ListenerStats stats) {
                results.add(stats);
            }

            @Override
            public void onError(String url, int code) {
                results.add(url);
                results.add(code);
            }
        });
        // get() waits for the background work, but the callbacks are posted to the main looper, so
        // idle() must run before any result is read.
        task.execute(streamUrl).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statsTaskReadsListenersAndSongFromStatusPage() throws Exception {
        serve(200, "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>3,1,10,100,5,128,Artist - Song, Live</body></html>");
        load();
        ListenerStats stats = (ListenerStats) results.get(0);
        assertEquals(3, stats.currentListeners);
        assertEquals(1, stats.status);
        assertEquals(10, stats.peakListeners);
        assertEquals(100, stats.maxListeners);
        assertEquals(5, stats.uniqueListeners);
        assertEquals(128, stats.bitrate);
        // Commas after the sixth number stay in the title: "Artist - Song, Live" is the whole tail
        // of "3,1,10,100,5,128,Artist - Song, Live".
        assertEquals("Artist - Song, Live", stats.getSongTitle());
    }

    @Test
    public void pageWithoutStatsGivesMinusThreeWithTheStreamUrl() throws Exception {
        serve(200, "<html><body>Server is busy</body></html>");
        load();
        assertEquals(streamUrl, results.get(0));
        assertEquals(-3, results.get(1));
        // The task is expected to add a third entry, null, after the URL and code.
        assertNull(results.get(2));
    }

    @Test
    public void missingPageGivesMinusOne() throws Exception {
        serve(404, "not found");
        load();
        assertEquals(-1, results.get(1));
        assertNull(results.get(2));
    }

    @Test
    public void tagTaskReadsArtistAlbumYearOfTaggedAsset() throws Exception {
        File file = new File(getClass().getClassLoader().getResource("tagged.mp3").toURI());
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        // MediaMetadataRetriever is shadowed: it answers with the tags written in tagged.mp3
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, file.length());
        // The shadow matches metadata by data source, so this source is built from the same
        // descriptor, offset and length that the task receives.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");

        new AssetInfoTask(results::add).execute(afd).get();
        shadowOf(Looper.getMainLooper()).idle();

        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Test Artist", info.artist);
        assertEquals("Test Album", info.album);
        assertEquals("2020", info.year);
        // A tag that was never set is expected as an empty string, not null.
        assertEquals("", info.genre);
    }

    @Test
    public void unreadableSourceGivesNullTrackInfo() throws Exception {
        String url = streamUrl.replace(";stream.mp3", "track.mp3");
        // The shadow throws for this exact URL with empty headers, so the task must fail to open
        // it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new java.util.HashMap<>()),
                new IllegalArgumentException("cannot open"));
        new AssetInfoTask(results::add).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback is allowed, and it carries null.
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void unreadableTagsStillOpenTrackInfoWithBlankTags() throws Exception {
        // every asset descriptor is one source here, and its tags cannot be read
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("asset"), new IllegalArgumentException());
        // The dialog must still open on the first track, with the rows for missing tags hidden.
        Dialog info = new PlayerDriver().drive(Audioplayer_1589546215_76157ccb84.class,
                R.string.Audioplayer_1589546215_76157ccb84_activity_title);
        assertEquals("First Track", PlayerDriver.text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.description_text).getVisibility());
    }
}
