/*
 * Lists this app's other activities from its own package info, plus one final store-link row, in a
 * single-column RecyclerView, and opens whichever row is tapped. onCreate fills the screens list
 * once; the adapter then reads that same list for the row count, labels and clicks. A row's
 * position is the index into screens, and open() turns it into either an explicit activity launch
 * or the store link.
 */
package com.ixlerel.dev397790.app740100;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen ("activity 000"): lists the app's screens and opens the one tapped.
 */
public class MainActivity extends AndromoActivity {

    /** The manifest's other activities, then the Google Play link (null). */
    final List<ActivityInfo> screens = new ArrayList<ActivityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);
        try {
            ActivityInfo[] activities = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                // Class names are compared so this screen never lists itself; every other declared
                // activity is kept in manifest order.
                if (!info.name.equals(getClass().getName())) {
                    screens.add(info);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // only the link is listed
        }
        // Added after the try so the store row is always last, even when the package lookup fails.
        screens.add(null);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler);
        // One column makes the grid behave as a plain vertical list, one row per entry.
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(new ScreenAdapter());
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(getMenuInflater(), menu, true);
    }

    void open(int position) {
        ActivityInfo screen = screens.get(position);
        if (screen == null) {
            new Googleplay_1589986443_1abac81d70().runIntent(this);
        } else {
            // Explicit intent by class name, so the activity is resolved inside this package.
            startActivity(new Intent().setClassName(this, screen.name));
        }
    }

    private class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ActivityInfo screen = screens.get(position);
            ((TextView) holder.itemView).setText(screen == null
                    ? getString(R.string.Googleplay_1589986443_1abac81d70_activity_title)
                    : screen.loadLabel(getPackageManager()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, not captured at bind time, so
                    // it matches the row's current place in the list.
                    open(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return screens.size();
        }
    }
}
