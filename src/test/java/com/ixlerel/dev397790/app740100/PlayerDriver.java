package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives a player screen as a user does (shared by the player tests):
 * opens it from its main-screen row (stopped once before its services connect), sees its menu
 * without settings, taps the second track and sees it play through AudioService, opens the screen
 * again without stopping the track, toggles repeat, opens track info for the first track from
 * its context menu.
 */
final class PlayerDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<AudioService> audio;
    final AudioCacheService cache;

    /** Host side: the audio and cache services a player binds, every track a 2 s clip. */
    PlayerDriver() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.get().onBind(new Intent()));
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The player's requests reach the audio service, as the system would hand them over. */
    private void startServices() {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                audio.withIntent(intent).startCommand(0, 1);
            }
        }
        idle();
    }

    /** Returns the shown track info dialog. */
    Dialog drive(Class<? extends AppCompatActivity> playerClass, int titleRes) throws Exception {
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
        // Stopped before its services connect, the player lets go of both and binds them again.
        ActivityController<? extends AppCompatActivity> controller =
                Robolectric.buildActivity(playerClass, opened).create().start().stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        AppCompatActivity player = controller.restart().postCreate(null).resume().visible().get();
        idle();
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(app.getString(titleRes), player.getSupportActionBar().getTitle().toString());
        // The player's own menu, without the main screen's settings.
        Menu options = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        assertTrue(options.size() > 0);
        assertNull(options.findItem(R.id.settings));

        RecyclerView tracks = (RecyclerView) player.findViewById(R.id.recycler);
        layout(tracks);
        tracks.getChildAt(1).performClick();
        startServices();
        assertTrue(audio.get().isPlaying());
        assertEquals("track02.wav", audio.get().getCurrentItem().uri);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
        // Opened again while the track plays, the player leaves it playing.
        Robolectric.buildActivity(playerClass, opened).setup();
        startServices();
        assertTrue(audio.get().isPlaying());
        assertEquals("track02.wav", audio.get().getCurrentItem().uri);

        player.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.get().getRepeatMode());

        chooseTrackInfo(player);
        return trackInfoDialog();
    }

    /** Chooses track info from the first track's context menu. */
    static void chooseTrackInfo(AppCompatActivity player) {
        RecyclerView tracks = (RecyclerView) player.findViewById(R.id.recycler);
        layout(tracks);
        ContextMenuBuilder menu = new ContextMenuBuilder(player);
        tracks.getChildAt(0).createContextMenu(menu);
        MenuItem trackInfo = menu.getItem(0);
        assertEquals(player.getString(R.string.audio_context_menu_track_info), trackInfo.getTitle().toString());
        player.onContextItemSelected(trackInfo);
    }

    /** The tag lookup runs on a worker thread; returns dialog 2, which follows its result. */
    static Dialog trackInfoDialog() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        fail("track info was not shown");
        return null;
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }
}
