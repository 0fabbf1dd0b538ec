package com.ixlerel.dev397790.app740100;

import static com.ixlerel.dev397790.app740100.PlayerDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Existing players of issue 8 (part A), each driven as a user drives it: opened from the main
 * screen, a tapped track plays through AudioService, repeat is toggled, track info (dialog 2) opens
 * from the first track's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersATest {

    @Test
    public void player1PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589544777_33239f7a37.class,
                R.string.Audioplayer_1589544777_33239f7a37_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player3PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589545475_e08a34d7c0.class,
                R.string.Audioplayer_1589545475_e08a34d7c0_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player5PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589546070_0c46939d81.class,
                R.string.Audioplayer_1589546070_0c46939d81_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player6PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589546215_76157ccb84.class,
                R.string.Audioplayer_1589546215_76157ccb84_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player7PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589546307_2e6ced23d7.class,
                R.string.Audioplayer_1589546307_2e6ced23d7_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }
}
