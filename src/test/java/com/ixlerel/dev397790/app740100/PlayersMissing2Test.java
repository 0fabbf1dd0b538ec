package com.ixlerel.dev397790.app740100;

import static com.ixlerel.dev397790.app740100.PlayerDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Players written anew from their satellites (Audioplayer_1589545415, _1589550600, _1589552032,
 * _1589552693, _1589554381), driven as a user drives them: opened from the main screen, a tapped
 * track plays through AudioService, repeat is toggled, track info (dialog 2) opens from the first
 * track's menu with the rows each player fills.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersMissing2Test {

    @Test
    public void player2PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589545415_0d4a11f845.class,
                R.string.Audioplayer_1589545415_0d4a11f845_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player12PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550600_7cde21cd2e.class,
                R.string.Audioplayer_1589550600_7cde21cd2e_activity_title);
        assertEquals("URL", text(info, R.id.description_heading));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player17PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552032_ada42d4175.class,
                R.string.Audioplayer_1589552032_ada42d4175_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("URL", text(info, R.id.description_heading));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player21PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552693_4f91eba801.class,
                R.string.Audioplayer_1589552693_4f91eba801_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player25PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589554381_21c214ad3a.class,
                R.string.Audioplayer_1589554381_21c214ad3a_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }
}
