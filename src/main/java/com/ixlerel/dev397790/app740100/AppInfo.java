package com.ixlerel.dev397790.app740100;

import android.content.Context;

/**
 * The app's name, as shared and shown in the now-playing text.
 */
public class AppInfo {

    /** String resource of the app's name. */
    public static int getNameResId(Context context) {
        int resId = context.getApplicationInfo().labelRes;
        return resId != 0 ? resId : R.string.app_name;
    }

    /** The name behind the given resource, or the app's label when there is none. */
    public static String getName(Context context, int resId) {
        if (resId > 0) {
            return context.getString(resId);
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
