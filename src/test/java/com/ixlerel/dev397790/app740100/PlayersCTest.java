package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Players of issue 9 as a user drives them: opened from the main screen, a tapped track plays
 * through AudioService, repeat is toggled, track info (dialog 2) opens from the track's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersCTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> audio;

    @Before
    public void startAudioService() {
        // Host side: every track played is a 2 s clip that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.get().onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** Hands the player's requests to the audio service, as the system would. */
    private void deliverServiceRequests() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                audio.withIntent(intent).startCommand(0, 1);
            }
        }
        idle();
    }

    /**
     * Opens the player from its main-screen row, plays its second track, toggles repeat and opens
     * track info for the first track; returns the track info dialog.
     */
    Dialog drivePlayer(Class<? extends AppCompatActivity> playerClass, int titleRes)
            throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView screens = (RecyclerView) main.findViewById(R.id.recycler);
        layout(screens);
        for (int i = 0; i < screens.getChildCount(); i++) {
            TextView row = (TextView) screens.getChildAt(i);
            if (row.getText().toString().equals(app.getString(titleRes))) {
                row.performClick();
            }
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(playerClass.getName(), opened.getComponent().getClassName());
        AppCompatActivity player = Robolectric.buildActivity(playerClass, opened).setup().get();
        idle();
        assertEquals(app.getString(titleRes), player.getSupportActionBar().getTitle().toString());

        RecyclerView tracks = (RecyclerView) player.findViewById(R.id.recycler);
        layout(tracks);
        tracks.getChildAt(1).performClick();
        deliverServiceRequests();
        AudioService service = audio.get();
        assertTrue(service.isPlaying());
        assertEquals("track02.wav", service.getCurrentItem().uri);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());

        player.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());

        ContextMenuBuilder menu = new ContextMenuBuilder(player);
        tracks.getChildAt(0).createContextMenu(menu);
        MenuItem trackInfo = menu.getItem(0);
        assertEquals(app.getString(R.string.audio_context_menu_track_info),
                trackInfo.getTitle().toString());
        player.onContextItemSelected(trackInfo);
        // The tag lookup runs on a worker thread; dialog 2 follows its result.
        for (int i = 0; i < 300; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                assertEquals("A short tone.", ((TextView) dialog.findViewById(R.id.description_text))
                        .getText().toString());
                return dialog;
            }
            Thread.sleep(10);
        }
        fail("track info was not shown");
        return null;
    }

    @Test
    public void player19PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = drivePlayer(Audioplayer_1589552315_6c9b73299d.class,
                R.string.Audioplayer_1589552315_6c9b73299d_activity_title);
        assertEquals("First Track", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void player20PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = drivePlayer(Audioplayer_1589552547_3225f8bfb0.class,
                R.string.Audioplayer_1589552547_3225f8bfb0_activity_title);
        assertEquals("First Track", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void player21PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = drivePlayer(Audioplayer_1589553798_2e1f438da0.class,
                R.string.Audioplayer_1589553798_2e1f438da0_activity_title);
        assertEquals("First Track", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void player22PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = drivePlayer(Audioplayer_1589554306_bb8c9bfffa.class,
                R.string.Audioplayer_1589554306_bb8c9bfffa_activity_title);
        assertEquals("First Track", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }
}
