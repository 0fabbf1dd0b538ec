/*
 * Stand-in for the ad network SDK behind the app's ads. No ad server can be reached here: init does
 * nothing, and a content ad leaves its container empty and hidden.
 */
package com.ixlerel.dev397790.app740100;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdManager {

    public static void init(Context context) {
    }

    public static void loadContentAd(Activity activity, View container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static void reload() {
    }
}
