/*
 * Tests the audio cache service against a local HTTP server on the loopback address. Each test
 * binds the service and switches it to the shared cache file, then sends it DOWNLOAD or DELETE
 * intents. It then runs the services the app starts and idles the main looper until the expected
 * cache broadcast arrives. One local broadcast receiver records each broadcast's action suffix and
 * any status extra. Tests can therefore check the order of statuses as well as the item state, the
 * file on disk and the cache after a save and reload. Setup and teardown clear the static cache
 * table so no test sees another's cache.
 */
package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric supplies the Application, the main looper and the service controllers that stand in
 * for the system here.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Prefix of every action and extra name the app uses. The receiver strips it plus
     * "AudioCache.broadcast." from each action, so broadcasts holds bare suffixes such as
     * DOWNLOADED.
     */
    private static final String P = "com.ixlerel.dev397790.app740100.";
    /**
     * Key of the shared cache: bind switches to it, and setUp, tearDown and the reload test clear
     * it with putCache.
     */
    private static final String CACHE = "audio_cache.dat";
    /**
     * Body served for /track.wav; the download test compares the cached file to it byte for byte.
     */
    private static final byte[] AUDIO = "RIFF audio bytes of the served track".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Action suffixes in arrival order. runUntil polls this list, and it only grows while the main
     * looper delivers local broadcasts.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Values of the STATUS extra only, for example QUEUED, DOWNLOADING, DOWNLOADED for a good
     * download. An ERROR entry here also ends download's wait.
     */
    private final List<String> statuses = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The substring is safe because the filter admits only actions that start with this
            // prefix.
            broadcasts.add(intent.getAction().substring((P + "AudioCache.broadcast.").length()));
            if (intent.hasExtra(P + "extra.STATUS")) {
                statuses.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
    };
    /**
     * Bound to a system-chosen port in setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Replaced on every bind, so tearDown destroys the service of the latest bind.
     */
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // The cache table and the broadcast manager are static: cache services bound by players
        // in other tests may have left their cache and receivers in them.
        AudioCacheService.putCache(CACHE, null);
        // LocalBroadcastManager keeps one static instance; setting it to null makes getInstance
        // build a fresh one, dropping receivers that other tests registered.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which url reads back. A backlog of 0 leaves the
        // queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/track.wav", "audio/wav", AUDIO);
        // An HTML body under an .mp3 name, which htmlResponseEndsInErrorAndLeavesNoFile expects to
        // end in ERROR with no file kept.
        serve("/page.mp3", "text/html; charset=utf-8", "<html></html>".getBytes());
        server.start();
        IntentFilter filter = new IntentFilter();
        // The six cache broadcasts tests wait for or assert on. An action missing here never
        // reaches the receiver, and a runUntil waiting for it spins all 250 rounds.
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // An intent matches only if the filter holds every category the intent carries, so this
        // lets broadcasts that carry the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Bound only after the receiver is registered, so broadcasts the service sends while
        // switching caches are recorded.
        service = bind();
    }

    @After
    public void tearDown() {
        // The service goes first, then the receiver; the cache entry is cleared so the next test
        // starts with an empty table.
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        AudioCacheService.putCache(CACHE, null);
        server.stop(0);
    }

    private void serve(String path, String contentType, byte[] body) {
        // Each request gets the fixed content type, a length equal to the body and the body
        // itself. Closing the stream ends the exchange.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Binds the cache service and moves it to the shared cache, as a player does on connecting. */
    private AudioCacheService bind() {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // onBind returns a ServiceBinder whose serviceRef leads back to the service that created
        // it.
        ServiceBinder<?> binder = (ServiceBinder<?>) controller.get().onBind(new Intent(app, AudioCacheService.class));
        AudioCacheService bound = (AudioCacheService) binder.serviceRef.get();
        bound.switchCache(CACHE);
        return bound;
    }

    /** Runs the services the app starts and delivers its broadcasts until done is true. */
    @SuppressWarnings("unchecked")
    private void runUntil(java.util.function.BooleanSupplier done) throws Exception {
        // At most 250 rounds of about 20 ms each, roughly 5 s. On timeout it returns without
        // failing, and the caller's asserts report the problem.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Intent started;
            // Drains the queue of started services. Each intent becomes a new service of the named
            // class with one start command, and those services may queue more.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            }
            // The sleep lets download threads progress; idling then delivers local broadcasts they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Asks for a download with the intent a player sends to the cache service. */
    private String download(String path) throws Exception {
        String url = url(path);
        // Sent to the existing controller, so the bound service handles it rather than a new
        // instance.
        controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url)).startCommand(0, 1);
        // Waits for success or failure, so the same helper serves the HTML test, which expects
        // ERROR.
        runUntil(() -> broadcasts.contains("DOWNLOADED") || statuses.contains("ERROR"));
        return url;
    }

    @Test
    public void downloadWritesTheTrackIntoTheCache() throws Exception {
        String url = download("/track.wav");

        CacheItem item = service.getCacheItem(url);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.cached);
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getCachePathFor(url)).toPath()));
        // Exactly three statuses in this order: the download was queued, ran and ended with
        // nothing between.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
    }

    @Test
    public void downloadOfATrackAlreadyInTheCacheStartsNoDownload() throws Exception {
        String url = download("/track.wav");
        // A second start, with id 2, for the URL that is already cached.
        controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url)).startCommand(0, 2);
        runUntil(() -> broadcasts.contains("ALREADY_IN_CACHE"));

        assertTrue(broadcasts.contains("ALREADY_IN_CACHE"));
        // Nothing counted as running: no "Downloading…" notification in the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void cacheSurvivesSaveAndLoad() throws Exception {
        String url = download("/track.wav");
        // Kept to check that the reloaded cache maps the URL to the same file.
        String path = service.getCachePathFor(url);
        // Once its downloads are done the service saves the changed cache.
        runUntil(() -> broadcasts.contains("SAVED"));

        // The app is restarted: a new service loads the cache from its file.
        controller.destroy();
        // Clearing the static entry forces the new service to read the cache from its file, not
        // reuse the table in memory.
        AudioCacheService.putCache(CACHE, null);
        service = bind();
        runUntil(() -> broadcasts.contains("LOADED"));

        assertTrue(service.isCached(url));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem(url).state);
        // The reloaded item keeps its path, so the file written before the restart is still found.
        assertEquals(path, service.getCachePathFor(url));
    }

    @Test
    public void deleteRemovesTheFileFromTheCache() throws Exception {
        String url = download("/track.wav");
        File file = new File(service.getCachePathFor(url));

        controller.withIntent(new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url)).startCommand(0, 2);
        runUntil(() -> broadcasts.contains("DELETED"));

        // Both the file on disk and the cached flag go, not just one.
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void htmlResponseEndsInErrorAndLeavesNoFile() throws Exception {
        String url = download("/page.mp3");

        assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(url).state);
        assertFalse(service.isCached(url));
        // The cache directory holds nothing, so no partial download of the page was kept.
        assertEquals(0, new File(service.getCachePath()).list().length);
    }
}
