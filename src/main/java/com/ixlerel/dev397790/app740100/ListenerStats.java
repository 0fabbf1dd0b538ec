package com.ixlerel.dev397790.app740100;

/**
 * Listener stats of a SHOUTcast stream, as its status page "7.html" gives them:
 * current listeners, stream status, peak, max, unique listeners, bitrate, song title.
 */
public class ListenerStats {
    private static final ListenerStats EMPTY = new ListenerStats(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    /** 1 while the source is on air, 0 when it is not. */
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    ListenerStats(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The song now playing, "" when the page names none. */
    public String getSongTitle() {
        return songTitle;
    }

    /** The one "nothing to show" instance; callers compare it by identity. */
    public static ListenerStats empty() {
        return EMPTY;
    }

    /**
     * Parses a status page, e.g. "&lt;body&gt;3,1,10,100,5,128,Artist - Song&lt;/body&gt;".
     * The song title is the rest of the line and may hold commas.
     *
     * @return the stats, or null when the page holds no stats line
     */
    static ListenerStats parse(String page) {
        // the stats line is the text of <body>; whatever the head holds is dropped
        String text = page.replaceFirst("(?is)^.*<body[^>]*>", "").replaceAll("<[^>]*>", "").trim();
        String[] parts = text.split(",", 7);
        if (parts.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new ListenerStats(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
                parts[6].trim());
    }
}
