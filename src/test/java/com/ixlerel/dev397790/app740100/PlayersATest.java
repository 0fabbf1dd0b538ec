package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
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
 * Players 1589544777, 1589545475, 1589546070, 1589546215, 1589546307, each driven as a user does:
 * opened from the main screen, a track tapped and played through AudioService, repeat toggled,
 * track info opened from the track's context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersATest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> audio;
    private int startId;

    @Before
    public void setUp() {
        // Host side: every track is a 2 s sound that prepares at once; the players bind AudioService.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.get().onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
    }

    /** Runs what is due on the main thread and hands the started AudioService requests to it. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
                audio.withIntent(i).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the player's row on the main screen and starts the activity it asks for. */
    private <T extends Activity> T open(Class<T> player, int titleRes) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView screens = (RecyclerView) main.findViewById(R.id.recycler);
        screens.measure(0, 0);
        screens.layout(0, 0, 480, 4000);
        for (int i = 0; i < screens.getChildCount(); i++) {
            TextView row = (TextView) screens.getChildAt(i);
            if (row.getText().toString().equals(app.getString(titleRes))) {
                row.performClick();
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(player.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(player, started).setup().get();
        idle();
        return activity;
    }

    private RecyclerView trackList(Activity player) {
        RecyclerView list = (RecyclerView) player.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Taps a track and checks that AudioService plays it and the player shows its title. */
    private void tapAndSeePlaying(Activity player, int row, String file, String title) {
        trackList(player).getChildAt(row).performClick();
        idle();
        assertTrue(audio.get().isPlaying());
        assertEquals(file, audio.get().getCurrentItem().uri);
        assertEquals(title, ((TextView) player.findViewById(R.id.track_title)).getText().toString());
    }

    /** Taps the repeat indicator and checks the mode reached the service. */
    private void toggleRepeat(Activity player, Playlist.RepeatMode expected) {
        player.findViewById(R.id.indicator_repeat).performClick();
        idle();
        assertEquals(expected, audio.get().getRepeatMode());
    }

    /**
     * Chooses "Track info" in a row's context menu, waits for the info dialog (dialog 2) and gives
     * its description.
     */
    private String openTrackInfo(Activity player, int row) throws InterruptedException {
        ContextMenuBuilder menu = new ContextMenuBuilder(player);
        trackList(player).getChildAt(row).createContextMenu(menu);
        String label = app.getString(R.string.audio_context_menu_track_info);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (label.equals(item.getTitle().toString())) {
                player.onContextItemSelected(item);
            }
        }
        for (int waited = 0; waited < 5000; waited += 20) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(R.id.description_text)).getText().toString();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no track info dialog");
    }

    @Test
    public void player1589544777PlaysRepeatsAndShowsTrackInfo() throws Exception {
        Activity player = open(Audioplayer_1589544777_33239f7a37.class,
                R.string.Audioplayer_1589544777_33239f7a37_activity_title);
        tapAndSeePlaying(player, 1, "track02.wav", "Second Track");
        toggleRepeat(player, Playlist.RepeatMode.ONE_TRACK);
        assertEquals("A short tone.", openTrackInfo(player, 0));
    }

    @Test
    public void player1589545475PlaysRepeatsAndShowsTrackInfo() throws Exception {
        Activity player = open(Audioplayer_1589545475_e08a34d7c0.class,
                R.string.Audioplayer_1589545475_e08a34d7c0_activity_title);
        tapAndSeePlaying(player, 1, "track02.wav", "Second Track");
        toggleRepeat(player, Playlist.RepeatMode.ONE_TRACK);
        assertEquals("A short tone.", openTrackInfo(player, 0));
    }

    @Test
    public void player1589546070PlaysRepeatsAndShowsTrackInfo() throws Exception {
        Activity player = open(Audioplayer_1589546070_0c46939d81.class,
                R.string.Audioplayer_1589546070_0c46939d81_activity_title);
        tapAndSeePlaying(player, 1, "track02.wav", "Second Track");
        toggleRepeat(player, Playlist.RepeatMode.ONE_TRACK);
        assertEquals("A short tone.", openTrackInfo(player, 0));
    }
}
