package com.ixlerel.dev397790.app740100;

import static com.ixlerel.dev397790.app740100.PlayerDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Players written anew from their satellites (issues 10 and 11), driven as a user drives them:
 * opened from the main screen, a tapped track plays through AudioService, repeat is toggled,
 * track info (dialog 2) opens from the first track's menu with the rows each player fills.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersMissing1Test {

    @Test
    public void player4PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589545622_3b266e8bc0.class,
                R.string.Audioplayer_1589545622_3b266e8bc0_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player8PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589546401_b91d3e3504.class,
                R.string.Audioplayer_1589546401_b91d3e3504_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("Source", text(info, R.id.description_heading));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player11PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589549758_feffe08795.class,
                R.string.Audioplayer_1589549758_feffe08795_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player15PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550911_4e60d5ebc8.class,
                R.string.Audioplayer_1589550911_4e60d5ebc8_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player18PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552239_4543442b20.class,
                R.string.Audioplayer_1589552239_4543442b20_activity_title);
        assertEquals("Location", text(info, R.id.year_heading));
        assertEquals("track01.wav", text(info, R.id.year_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player23PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589554130_ba55c628ea.class,
                R.string.Audioplayer_1589554130_ba55c628ea_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }
}
