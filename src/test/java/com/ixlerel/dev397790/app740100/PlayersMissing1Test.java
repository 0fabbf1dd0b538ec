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
 * Players written anew from their satellites (issues 10 and 11), driven as a user drives them
 * through PlayersCTest's helper: opened from the main screen, a tapped track plays through
 * AudioService, repeat is toggled, track info (dialog 2) opens from the track's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersMissing1Test {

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

    private void assertTrackInfo(Class<? extends AndromoActivity> player, int titleRes) throws Exception {
        Dialog info = driver.drivePlayer(player, titleRes);
        assertEquals("First Track", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void player4PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        assertTrackInfo(Audioplayer_1589545622_3b266e8bc0.class,
                R.string.Audioplayer_1589545622_3b266e8bc0_activity_title);
    }
}
