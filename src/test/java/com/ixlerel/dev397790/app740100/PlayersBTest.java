package com.ixlerel.dev397790.app740100;

import static com.ixlerel.dev397790.app740100.PlayerDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Existing players of issues 8 and 9 (part B), each driven as a user drives it: opened from the
 * main screen, a tapped track plays through AudioService, repeat is toggled, track info (dialog 2)
 * opens from the first track's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersBTest {

    @Test
    public void player9PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589549469_af345052c3.class,
                R.string.Audioplayer_1589549469_af345052c3_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player10PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589549672_b47294ab6c.class,
                R.string.Audioplayer_1589549672_b47294ab6c_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player13PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550665_158f73d620.class,
                R.string.Audioplayer_1589550665_158f73d620_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player14PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550775_920e9322a9.class,
                R.string.Audioplayer_1589550775_920e9322a9_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player16PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589551068_0aadb376d1.class,
                R.string.Audioplayer_1589551068_0aadb376d1_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }
}
