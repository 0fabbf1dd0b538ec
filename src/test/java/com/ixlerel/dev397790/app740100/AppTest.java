/*
 * Robolectric tests of the app's start-up and main screen. They cover launch counting by the app
 * class and the rate library, the list of screens and a tap on it, and the settings fragment over
 * the list. They also cover the Google Play link's choice of market over web, the rate dialog's
 * install-age rule and Up from the player. All tests share the one Application and the rate
 * library's preference file, so restartApp clears the library's static wherever a test needs a
 * fresh start.
 */
package com.ixlerel.dev397790.app740100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView startMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler);
        // measure(0, 0) passes UNSPECIFIED specs; the 4000-pixel-high layout then creates rows
        // that getChildAt can reach.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** AppRate keeps its first context in a static: starts the app again with a fresh one. */
    private void restartApp() throws Exception {
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so the instance argument is null; clearing it makes the next
        // onCreate set the library up again.
        singleton.set(null, null);
        // Calls onCreate on the running Application, which counts one more launch.
        app.onCreate();
    }

    @Test
    public void startCountsLaunchAndStartedActivities() throws Exception {
        assertTrue(app instanceof AndromoApplication);
        startMainScreen();
        // Only the main screen has been started in this test's app, so the count is exactly one.
        assertEquals(1, ((AndromoApplication) app).startedActivityCount);
        SharedPreferences prefs = app.getSharedPreferences("android_rate_pref_file", 0);
        // Read before the restart, so the check holds whatever count earlier starts left.
        int launches = prefs.getInt("android_rate_launch_times", 0);
        restartApp();
        assertEquals(launches + 1, prefs.getInt("android_rate_launch_times", 0));
    }

    @Test
    public void mainScreenListsScreensAndOpensTappedOne() {
        RecyclerView list = startMainScreen();
        // The main list's adapter holds 26 entries, and its first row is a plain TextView.
        assertEquals(26, list.getAdapter().getItemCount());
        TextView first = (TextView) list.getChildAt(0);
        assertEquals(app.getString(R.string.Audioplayer_1589544777_33239f7a37_activity_title),
                first.getText().toString());
        first.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Audioplayer_1589544777_33239f7a37.class.getName(),
                started.getComponent().getClassName());
    }

    @Test
    public void settingsEntryOpensPreferencesOverTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so the list has laid out its rows before one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) main.findViewById(R.id.recycler)).getChildAt(0);
        // The row is taken before the fragment opens, so the touch below aims where the row was.
        shadowOf(main).clickMenuItem(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(settings instanceof AndromoPreferencesFragment);
        // It covers the list with the window background, and a tap on a row stays with it.
        assertEquals(((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor(),
                ((ColorDrawable) settings.getView().getBackground()).getColor());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // A down and an up 10 pixels inside the row make a tap; the fragment must swallow it, so
        // no activity starts.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back pops the fragment off android.R.id.content.
        main.onBackPressed();
        assertNull(main.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void googlePlayLinkOpensMarketElseWebPage() {
        // With checkActivities on, starting an intent that nothing resolves throws, so at first
        // only the registered web intent can start.
        shadowOf(app).checkActivities(true);
        String market = "market://details?id=com.ixlerel.dev397790.app740100";
        String web = "http://play.google.com/store/apps/details?id=com.ixlerel.dev397790.app740100";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        // Only the web page resolves, so the link falls back to it.
        new Googleplay_1589986443_1abac81d70().runIntent(app);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        // Once the market scheme resolves too, it wins over the web page.
        new Googleplay_1589986443_1abac81d70().runIntent(app);
        assertEquals(market, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogShowsOnlyAfterInstallDays() throws Exception {
        // Starts from a fresh rate setup, so the first main screen below shows no dialog.
        restartApp();

        startMainScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());

        SharedPreferences prefs = app.getSharedPreferences("android_rate_pref_file", 0);
        // Moves the install date back 2 * 24 * 3600 * 1000L = 172,800,000 ms, two days, after
        // which the next main screen shows the dialog.
        prefs.edit().putLong("android_rate_install_date",
                System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        startMainScreen();
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void upFromPlayerReturnsToMainScreen() {
        // Binding does not create services here, so the player's bindService calls receive these
        // binders from services built by the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
        Audioplayer_1589544777_33239f7a37 player =
                Robolectric.buildActivity(Audioplayer_1589544777_33239f7a37.class).setup().get();
        // The Up button arrives as the home menu item.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Up starts the main screen and finishes the player.
        assertTrue(player.isFinishing());
    }
}
