package com.ixlerel.dev397790.app740100;

import static com.ixlerel.dev397790.app740100.PlayerDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Existing players of issue 9 (part C), each driven as a user drives it: opened from the main
 * screen, a tapped track plays through AudioService, repeat is toggled, track info (dialog 2) opens
 * from the first track's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersCTest {

    @Test
    public void player19PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552315_6c9b73299d.class,
                R.string.Audioplayer_1589552315_6c9b73299d_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player20PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552547_3225f8bfb0.class,
                R.string.Audioplayer_1589552547_3225f8bfb0_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player22PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589553798_2e1f438da0.class,
                R.string.Audioplayer_1589553798_2e1f438da0_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player24PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589554306_bb8c9bfffa.class,
                R.string.Audioplayer_1589554306_bb8c9bfffa_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }
}
