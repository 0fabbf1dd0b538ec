/*
 * Robolectric tests for SetRingtoneService. Each builds an AudioItem, starts the service with it,
 * an empty folder and a RingtoneManager type, and waits for the success or error broadcast.
 * Success cases then follow the default URI for that type to its MediaStore row and compare the
 * stored file with the source bytes. The error case checks that no default was set and that the
 * external media table is empty.
 */
package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Action names of the received broadcasts; setSound stops polling once this list is not empty.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Builds a one-track playlist titled "Track" with an empty description and the given type
     * string, and returns its only item.
     */
    private AudioItem track(String file, String type) {
        return new Playlist.PlaylistBuilder(app).addTracks(new String[] {file}, new String[] {"Track"},
                new String[] {""}, new String[] {type}).build().getItem(0);
    }

    /** Runs the service on the item as a player starts it and waits for its broadcast. */
    private void setSound(AudioItem item, int type) throws InterruptedException {
        // A new receiver is registered on each call and collects both the success and the error
        // action.
        IntentFilter filter = new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET);
        filter.addAction(SetRingtoneService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", type);
        // The intent is passed to buildService, so the service is started with its extras under
        // start id 1.
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        // Waits up to 250 × 20 ms, about 5 s. If no broadcast arrives, broadcasts.get(0) in the
        // test throws.
        for (int i = 0; i < 250 && broadcasts.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void assetTrackBecomesTheNotificationSound() throws Exception {
        // The first item of these arrays is expected to be the asset track01.wav, which is
        // compared byte for byte below.
        Playlist playlist = new Playlist.PlaylistBuilder(app).fromResources(app,
                R.array.Audioplayer_1589544777_33239f7a37_track_files,
                R.array.Audioplayer_1589544777_33239f7a37_track_titles,
                R.array.Audioplayer_1589544777_33239f7a37_track_descriptions,
                R.array.Audioplayer_1589544777_33239f7a37_track_types).build();
        setSound(playlist.getItem(0), RingtoneManager.TYPE_NOTIFICATION);

        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, broadcasts.get(0));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor entry = app.getContentResolver().query(uri, new String[] {
                MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.IS_NOTIFICATION}, null, null, null);
                InputStream asset = app.getAssets().open("track01.wav")) {
            assertTrue(entry.moveToFirst());
            // The IS_NOTIFICATION column value 1 shows that the entry was stored as a notification
            // sound.
            assertEquals(1, entry.getInt(1));
            // The DATA column holds the stored file's path, and its bytes must equal the asset's
            // bytes.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(entry.getString(0)).toPath()));
        }
    }

    @Test
    public void remoteFileIsDownloadedAsTheRingtone() throws Exception {
        // Eight bytes served as the response body and compared with the downloaded file.
        byte[] audio = {'R', 'I', 'F', 'F', 1, 2, 3, 4};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served, so the track URI below must request exactly /tone.mp3.
        server.createContext("/tone.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        server.start();
        try {
            setSound(track("http://127.0.0.1:" + server.getAddress().getPort() + "/tone.mp3", "file"),
                    RingtoneManager.TYPE_RINGTONE);
        } finally {
            server.stop(0);
        }

        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, broadcasts.get(0));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor entry = app.getContentResolver().query(uri, new String[] {
                MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.IS_RINGTONE}, null, null, null)) {
            assertTrue(entry.moveToFirst());
            assertEquals(1, entry.getInt(1));
            assertArrayEquals(audio, Files.readAllBytes(new File(entry.getString(0)).toPath()));
        }
    }

    @Test
    public void missingAssetBroadcastsErrorAndChangesNothing() throws Exception {
        // missing.wav is not among the assets, so the service must report an error.
        setSound(track("missing.wav", "asset"), RingtoneManager.TYPE_ALARM);

        assertEquals(SetRingtoneService.BROADCAST_ERROR, broadcasts.get(0));
        // No default alarm sound was set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        try (Cursor entries = app.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The failed attempt inserted no row into the external media table.
            assertEquals(0, entries.getCount());
        }
    }
}
