/*
 * Gives the app's screens a shared frame. onCreate lets the subclass set its layout, installs
 * R.id.toolbar as the action bar when enabled, shows Up according to isParentReachable, and gives
 * the view of any AndromoPreferencesFragment the theme's window background. onPostCreate reports
 * that there are no toolbar colours and posts onDelayedAdLoad to the decor view. Pressing Up moves
 * to the first parent class that loads and finishes this screen; the settings entry swaps the
 * preferences fragment in over the whole content. Subclasses steer all this through overridable
 * hooks whose defaults are empty, false or "".
 */
package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the app's screens: toolbar as the action bar, Up to the parent screen, the app-wide
 * menu entries.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Counts a context as reachable only when it is an AndromoActivity that lists at least one
     * parent class name; the style argument is never read.
     */
    public static class ParentReachability {
        public boolean isReachable(Context context, String style) {
            return context instanceof AndromoActivity
                    && ((AndromoActivity) context).getParentClassNamesArray().length > 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must be set before the toolbar lookup, because R.id.toolbar is
        // searched for in it; a layout without one just skips setSupportActionBar.
        setContentView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up is shown only if a subclass overrides isParentReachable to return true; where Up
            // leads comes from getParentClassNamesArray instead.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // The settings screen covers the screen beneath with the theme's window background.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof AndromoPreferencesFragment) {
                    TypedValue background = new TypedValue();
                    getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
                    v.setBackgroundResource(background.resourceId);
                }
            }
        }, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // No palette: the screen derives its colours from the theme.
        onToolbarSwatchReady(-1, -1);
        // The ad loads once the screen has been laid out.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected abstract void setContentView();

    /**
     * Falls back to the activity title when no support action bar exists, for example when
     * isToolbarEnabled returns false and the theme provides none.
     */
    protected void setToolbarTitle(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        } else {
            setTitle(titleRes);
        }
    }

    /** Adds the app-wide entries after the screen's own. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showSettings) {
        // CATEGORY_SECONDARY sorts Settings below the items in the default category; the result is
        // always true.
        if (showSettings) {
            menu.add(Menu.NONE, R.id.settings, Menu.CATEGORY_SECONDARY, R.string.settings);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Tries the parents in list order, and the first whose class loads is started.
            // CLEAR_TOP drops the screens above an existing instance and SINGLE_TOP reuses it.
            // With an empty list or no loadable class, Home falls through to super.
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent intent = new Intent(this, Class.forName(className));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                    // try the next parent
                }
            }
        } else if (item.getItemId() == R.id.settings) {
            // The preferences fragment replaces everything in android.R.id.content and goes on the
            // back stack, so Back returns to this screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AndromoPreferencesFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDelayedAdLoad() {
    }

    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    /**
     * The empty default makes Up do nothing here beyond super's handling.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    /**
     * String.valueOf turns a null title into "null".
     */
    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    /**
     * Returning false keeps onCreate from installing R.id.toolbar as the action bar.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }
}
