/*
 * Runs each player screen through PlayerDriver.drive. drive opens the player from the main screen,
 * plays its second track, toggles repeat and returns the track info dialog for the first track.
 * Each test then checks the rows that player fills: title, description, the description heading, a
 * location row or the metadata tags. Tests that check tags first call tagAssets, so the metadata
 * shadow returns artist, album and year for any asset descriptor. One further test recreates a
 * player while its track info lookup is running and its playlist manager reports LOADING, then
 * checks that the dialog still appears.
 */
package com.ixlerel.dev397790.app740100;

import static com.ixlerel.dev397790.app740100.PlayerDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The 25 players in main-screen order, each driven as a user drives it: opened from the main
 * screen, a tapped track plays through AudioService, repeat is toggled, track info (dialog 2) opens
 * from the first track's menu with the rows that player fills.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /** Every asset descriptor is one source here, tagged with artist, album and year. */
    private static void tagAssets() {
        // Maps every file descriptor to the same key, whatever its offset, so one set of metadata
        // covers every asset track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource("asset");
        // Artist, album and year are registered under that key; assertTags reads them back from
        // the dialog.
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
    }

    /** The track info shows the tags that tagAssets gave the track. */
    private static void assertTags(Dialog info) {
        // Each tag has its own row in the dialog, so each is checked on its own.
        assertEquals("Test Artist", text(info, R.id.artist_text));
        assertEquals("Test Album", text(info, R.id.album_text));
        assertEquals("2020", text(info, R.id.year_text));
    }

    @Test
    public void player1PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        // Called before drive, because the tag lookup runs during drive's track info step.
        tagAssets();
        Dialog info = new PlayerDriver().drive(Audioplayer_1589544777_33239f7a37.class,
                R.string.Audioplayer_1589544777_33239f7a37_activity_title);
        assertTags(info);
        // This test checks only the tag rows and the description.
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player2PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589545415_0d4a11f845.class,
                R.string.Audioplayer_1589545415_0d4a11f845_activity_title);
        // This player's dialog is checked for the title and the description.
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player3PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589545475_e08a34d7c0.class,
                R.string.Audioplayer_1589545475_e08a34d7c0_activity_title);
        // Only the description row is checked for this player.
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player4PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589545622_3b266e8bc0.class,
                R.string.Audioplayer_1589545622_3b266e8bc0_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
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

    @Test
    public void player8PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589546401_b91d3e3504.class,
                R.string.Audioplayer_1589546401_b91d3e3504_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        // This player labels the row "Source" and shows the track's file name in it rather than a
        // description.
        assertEquals("Source", text(info, R.id.description_heading));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player9PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589549469_af345052c3.class,
                R.string.Audioplayer_1589549469_af345052c3_activity_title);
        // This test checks the title and the description.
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
    public void player10ShowsTrackInfoAfterRotationWhileItsPlaylistIsStillLoading() throws Exception {
        // Created only for its constructor, which registers the bound audio and cache services and
        // the 2 s media info; drive is not called.
        new PlayerDriver();
        // setup runs the full lifecycle, so the player is resumed with its list shown.
        ActivityController<Audioplayer_1589549672_b47294ab6c> player =
                Robolectric.buildActivity(Audioplayer_1589549672_b47294ab6c.class).setup();
        // Starts the track info lookup, which runs on a worker thread.
        PlayerDriver.chooseTrackInfo(player.get());
        // Rotated while the lookup runs, with the playlist manager still loading.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.ixlerel.dev397790.app740100.Audioplayer_1589549672_b47294ab6c.PlaylistManager",
                Context.MODE_PRIVATE).edit().putString("STATUS", "LOADING").commit();
        // recreate rebuilds the activity after the lookup has started and while the stored status
        // reads LOADING.
        Audioplayer_1589549672_b47294ab6c rotated = player.recreate().get();
        // The system prepares the restored loading dialog again; Robolectric's showDialog keeps
        // no managed dialog to restore.
        rotated.onPrepareDialog(3, new ProgressDialog(rotated));
        // The dialog still opens after recreation and shows the first track's title.
        assertEquals("First Track", text(PlayerDriver.trackInfoDialog(), R.id.title_text));
    }

    @Test
    public void player11PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589549758_feffe08795.class,
                R.string.Audioplayer_1589549758_feffe08795_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        // This player shows the file name as the description.
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player12PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550600_7cde21cd2e.class,
                R.string.Audioplayer_1589550600_7cde21cd2e_activity_title);
        // This player heads the row "URL" and shows the track's file in it.
        assertEquals("URL", text(info, R.id.description_heading));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player13PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550665_158f73d620.class,
                R.string.Audioplayer_1589550665_158f73d620_activity_title);
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player14PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        // Tags are set before drive, as for the first player.
        tagAssets();
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550775_920e9322a9.class,
                R.string.Audioplayer_1589550775_920e9322a9_activity_title);
        assertTags(info);
        // Besides the tags, this player shows the title and the description.
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player15PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589550911_4e60d5ebc8.class,
                R.string.Audioplayer_1589550911_4e60d5ebc8_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        // The file name stands in the description row here too.
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player16PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589551068_0aadb376d1.class,
                R.string.Audioplayer_1589551068_0aadb376d1_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player17PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552032_ada42d4175.class,
                R.string.Audioplayer_1589552032_ada42d4175_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        // Uses the "URL" heading like player 12, and also shows the title.
        assertEquals("URL", text(info, R.id.description_heading));
        assertEquals("track01.wav", text(info, R.id.description_text));
    }

    @Test
    public void player18PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552239_4543442b20.class,
                R.string.Audioplayer_1589552239_4543442b20_activity_title);
        // This player puts the file under a "Location" heading in the row used elsewhere for the
        // year.
        assertEquals("Location", text(info, R.id.year_heading));
        assertEquals("track01.wav", text(info, R.id.year_text));
        // The description row keeps its usual text.
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player19PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552315_6c9b73299d.class,
                R.string.Audioplayer_1589552315_6c9b73299d_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        // This test checks the title and the description.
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
    public void player21PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589552693_4f91eba801.class,
                R.string.Audioplayer_1589552693_4f91eba801_activity_title);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player22PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        tagAssets();
        // Tags are set before drive; the dialog then shows them with the title and the
        // description.
        Dialog info = new PlayerDriver().drive(Audioplayer_1589553798_2e1f438da0.class,
                R.string.Audioplayer_1589553798_2e1f438da0_activity_title);
        assertTags(info);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player23PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589554130_ba55c628ea.class,
                R.string.Audioplayer_1589554130_ba55c628ea_activity_title);
        // This test checks the title and the description.
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player24PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        // Tags are set before drive; this last tagged player is checked the same way as player 22.
        tagAssets();
        Dialog info = new PlayerDriver().drive(Audioplayer_1589554306_bb8c9bfffa.class,
                R.string.Audioplayer_1589554306_bb8c9bfffa_activity_title);
        assertTags(info);
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }

    @Test
    public void player25PlaysTappedTrackAndShowsTrackInfo() throws Exception {
        Dialog info = new PlayerDriver().drive(Audioplayer_1589554381_21c214ad3a.class,
                R.string.Audioplayer_1589554381_21c214ad3a_activity_title);
        // The last player in main-screen order, checked for its title and description.
        assertEquals("First Track", text(info, R.id.title_text));
        assertEquals("A short tone.", text(info, R.id.description_text));
    }
}
