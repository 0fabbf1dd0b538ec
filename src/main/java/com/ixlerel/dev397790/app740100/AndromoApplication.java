/*
 * Tracks whether any activity is started by counting start and stop callbacks, and reports only
 * the transitions from none to one and from one to none through the static foregroundListener.
 * onCreate registers the callbacks, caches the resources and application context in statics, then
 * points the listener at dispatchForegroundState, which forwards to ForegroundNotifier. MultiDex
 * is installed in attachBaseContext, before onCreate runs. Startup tasks, ad setup and the rating
 * prompt are started last.
 */
package com.ixlerel.dev397790.app740100;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import hotchemi.android.rate.AppRate;

public class AndromoApplication extends AirBopApplication {

    /**
     * Receives true when the first activity starts and false when the last started activity stops.
     */
    public interface AppForegroundListener {
        void onForegroundChanged(boolean isAppInForeground);
    }

    /**
     * Set in onCreate, so getAppContext returns null if called before that.
     */
    private static Context appContext;
    private static Resources resources;

    /**
     * Checked for null in each callback, so clearing it silences the notifications.
     */
    public static AppForegroundListener foregroundListener;

    /**
     * Activities started but not yet stopped; for example A starts (1, reports true), B starts
     * (2), A stops (1), B stops (0, reports false).
     */
    public int startedActivityCount = 0;

    public static Context getAppContext() {
        return appContext;
    }

    static void dispatchForegroundState(boolean isAppInForeground) {
        if (isAppInForeground) {
            ForegroundNotifier.onForeground();
        } else {
            // Only the background path is given the application context.
            ForegroundNotifier.onBackground(appContext);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes from secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;

                // Firing only at exactly one keeps a switch between two activities from reporting
                // a foreground change.
                if (startedActivityCount == 1
                        && AndromoApplication.foregroundListener != null) {
                    AndromoApplication.foregroundListener.onForegroundChanged(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;

                if (startedActivityCount == 0
                        && AndromoApplication.foregroundListener != null) {
                    AndromoApplication.foregroundListener.onForegroundChanged(false);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {

            }
        });

        resources = getResources();
        appContext = getApplicationContext();
        // Assigned after registration; no activity starts before onCreate returns, so the
        // callbacks see this listener.
        foregroundListener = AndromoApplication::dispatchForegroundState;

        StartupTasks.init();
        AdManager.init(this);
        // Remembers the install date on the first launch and counts this launch
        AppRate.with(this).setInstallDays(1).setLaunchTimes(0).setRemindInterval(1)
                .setMessage(R.string.rate_popup_text).monitor();
    }
}
