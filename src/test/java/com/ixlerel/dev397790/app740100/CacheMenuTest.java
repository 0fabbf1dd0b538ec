package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A player's track context menu offers download to and delete from the audio cache for a remote
 * file; the player binds the cache service, which switches to the shared cache, and syncs the
 * cache with the files on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheMenuTest {

    private static final String TRACK = "http://localhost/track03.wav";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileTrackMenuDownloadsToAndDeletesFromTheSharedCache() {
        AudioCacheService cache = bindServices();
        Audioplayer_1589545475_e08a34d7c0 player =
                Robolectric.buildActivity(Audioplayer_1589545475_e08a34d7c0.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tracks = (RecyclerView) player.findViewById(R.id.recycler);
        tracks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 480, 4000);

        player.onContextItemSelected(menuEntry(tracks, R.string.audio_context_menu_download));
        // The bound service queued the track and handed it to the downloader (not run here),
        // for the shared cache it switched to when the player bound it.
        assertEquals(CacheItem.CacheState.QUEUED, cache.getCacheItem(TRACK).state);
        Intent download;
        do {
            download = shadowOf(app).getNextStartedService();
        } while (!FileDownloader.class.getName().equals(download.getComponent().getClassName()));
        assertEquals(TRACK, download.getStringExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI"));
        assertEquals("audio_cache.dat",
                download.getStringExtra("com.ixlerel.dev397790.app740100.extra.AUDIO_CACHE_FILENAME"));

        cache.setItemFlag(TRACK, true);  // as the finished download would
        player.onContextItemSelected(menuEntry(tracks, R.string.audio_context_menu_delete_download));
        assertFalse(cache.isCached(TRACK));
    }

    @Test
    public void openedPlayerClearsTheMarkOfACachedFileThatIsGone() throws Exception {
        AudioCacheService cache = bindServices();
        cache.switchCache("audio_cache.dat");
        cache.setItemFlag(TRACK, true);  // marked as kept, but no file was ever written
        Robolectric.buildActivity(Audioplayer_1589545475_e08a34d7c0.class).setup();
        // The player's sync task runs off the main thread once the cache service is bound.
        for (int i = 0; i < 300 && cache.isCached(TRACK); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(cache.isCached(TRACK));
    }

    /** Host side: the audio and cache services a player binds, on mounted storage. */
    private AudioCacheService bindServices() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new PlayerDriver().cache;
    }

    /** Long-presses the third row (the file track) and returns its entry titled titleRes. */
    private MenuItem menuEntry(RecyclerView tracks, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(app);
        tracks.getChildAt(2).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(app.getString(titleRes))) {
                assertEquals(2, menu.getItem(i).getItemId());
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu entry " + app.getString(titleRes));
    }
}
