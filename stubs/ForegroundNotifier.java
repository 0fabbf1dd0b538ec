/*
 * Stand-in for the analytics and push services that are told when the app comes to the foreground
 * or goes to the background. Those services can't be had here, so both calls do nothing.
 */
package com.ixlerel.dev397790.app740100;

import android.content.Context;

public class ForegroundNotifier {

    public static void onForeground() {
    }

    public static void onBackground(Context context) {
    }
}
