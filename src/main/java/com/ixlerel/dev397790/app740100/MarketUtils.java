package com.ixlerel.dev397790.app740100;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links of this Google Play build: opens a market link, or the web page when no app
 * answers it.
 */
public class MarketUtils {

    public static boolean isAmazonMarket() {
        return false;
    }

    public static boolean isCustomMarket() {
        return false;
    }

    public static String getCustomMarketLink(Context context, String link) {
        return null;
    }

    /** The app id of a "details?id=..." link, or "" when it names none. */
    public static String extractAppId(String link) {
        Uri uri = Uri.parse("market://" + link);
        String id = uri.getQueryParameter("id");
        return id == null ? "" : id;
    }

    public static void openMarketLink(Context context, String marketUri, String httpFallback) {
        try {
            context.startActivity(viewIntent(context, marketUri));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, httpFallback));
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
