package com.ixlerel.dev397790.app740100;

import android.content.Context;

/**
 * Player settings. No settings screen offers another player type, so the players stream.
 */
public class PodcastPreferences {

    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
