package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Players written anew from their satellites, driven through PlayersCTest's helper: opened from
 * the main screen, a tapped track plays through AudioService, repeat is toggled, track info
 * (dialog 2) opens from the track's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersMissing2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayersCTest driver = new PlayersCTest();

    @Before
    public void startServices() {
        driver.startAudioService();
        // These players also bind the audio cache, which gets its own binder.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void player2PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = driver.drivePlayer(Audioplayer_1589545415_0d4a11f845.class,
                R.string.Audioplayer_1589545415_0d4a11f845_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
    }
}
