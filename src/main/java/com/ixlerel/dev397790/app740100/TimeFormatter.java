package com.ixlerel.dev397790.app740100;

import java.util.Locale;

/**
 * Formats player positions and durations for the time labels.
 */
public class TimeFormatter {

    /** Milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String format(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
