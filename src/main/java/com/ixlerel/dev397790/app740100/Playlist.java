package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index, a play order (sequential or shuffled) and a
 * repeat mode. Built from a player's resource arrays by PlaylistBuilder and saved to and read
 * from a JSON file by PlaylistLoader.
 */
public class Playlist extends PlaylistMetadata {

    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    /**
     * Why the playlist moves on: MANUAL for a user skip, COMPLETED when a track has played to its
     * end (only then does ONE_TRACK repeat the current track).
     */
    public enum AdvanceReason {
        MANUAL, COMPLETED
    }

    public enum PlaylistSource {
        AUTOMATIC
    }

    /** Track type code of an entry that is a remote playlist file, replaced by its tracks. */
    static final String TYPE_PLAYLIST = "playlist";

    public String id;

    public String title;

    /** Asset sub-folder of asset tracks; "" for the assets root. */
    public String folder = "";

    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

    public RepeatMode repeatMode = RepeatMode.OFF;

    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    public String ownerClassName;

    public PlaylistSource source;

    private final List<AudioItem> items;

    /** Shuffled play order: item indexes, used while shuffleMode is SHUFFLE. */
    private final List<Integer> order = new ArrayList<>();

    private int currentIndex = -1;

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
    }

    /**
     * True when an entry of the track arrays is a remote playlist, which the playlist manager
     * has to fetch and expand on its worker thread.
     */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayRes);
        String[] files = resources.getStringArray(filesArrayRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TYPE_PLAYLIST.equals(types[i]) && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        return item != null ? indexOfUri(item.uri) : -1;
    }

    public int indexOfUri(String uri) {
        if (uri != null) {
            for (int i = 0; i < items.size(); i++) {
                if (uri.equals(items.get(i).uri)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Item index at a position of the play order. */
    private int trackAt(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
    }

    private int positionOfCurrent() {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(currentIndex) : currentIndex;
    }

    /**
     * Moves to the next track of the play order. After a COMPLETED track, ONE_TRACK stays on it.
     * After the last track, ALL_TRACKS wraps to the first; otherwise nothing follows and the
     * index stays. Returns whether there is a track to play.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int position = positionOfCurrent() + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /**
     * Moves back one track of the play order. Before the first track, ALL_TRACKS wraps to the
     * last; otherwise the index stays. Returns whether the index moved.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        int position = positionOfCurrent() - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS || !isValidIndex(currentIndex)) {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /**
     * Draws a new play order. The current track, if any, comes first so the rest of the list
     * follows it.
     */
    public void shuffle() {
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    /** Same playlist: the same id, whichever object holds it. */
    public boolean isSameAs(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same object. */
    public boolean isEqualTo(Playlist other) {
        return this == other;
    }

    /** Same tracks in the same play order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        if (other == this) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.areSame(items.get(trackAt(i)), other.items.get(other.trackAt(i)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a playlist from a player's four track arrays (activity path, no network), or, for
     * the playlist manager, from the same arrays with remote playlist entries replaced by the
     * tracks they list. A build may be cancelled from another thread.
     */
    public static class PlaylistBuilder extends PlaylistMetadata {

        public String id;

        public String title;

        public String ownerClassName;

        public PlaylistSource source;

        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> items = new ArrayList<>();

        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;

        private volatile HttpURLConnection connection;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistBuilder fromResources(Context context, int files, int titles, int descriptions, int types) {
            Resources resources = context.getResources();
            String[] fileArray = resources.getStringArray(files);
            String[] titleArray = resources.getStringArray(titles);
            String[] descriptionArray = resources.getStringArray(descriptions);
            String[] typeArray = resources.getStringArray(types);
            for (int i = 0; i < fileArray.length; i++) {
                items.add(new AudioItem(fileArray[i], titleArray[i], descriptionArray[i], AudioItem.TrackType.fromCode(typeArray[i])));
            }
            return this;
        }

        /**
         * Adds the tracks of the four arrays. An entry of type "playlist" is fetched over HTTP
         * and replaced by the tracks its .m3u or .pls file lists. A failed fetch makes build()
         * return null; cancel() aborts a fetch in progress.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            if (state == PlaylistLoader.LoadState.PENDING) {
                state = PlaylistLoader.LoadState.RUNNING;
            }
            for (int i = 0; i < files.length && state == PlaylistLoader.LoadState.RUNNING; i++) {
                if (TYPE_PLAYLIST.equals(types[i])) {
                    try {
                        expand(files[i], descriptions[i]);
                    } catch (IOException e) {
                        if (state != PlaylistLoader.LoadState.CANCELLED) {
                            e.printStackTrace();
                            state = PlaylistLoader.LoadState.FAILED;
                        }
                    }
                } else {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.fromCode(types[i])));
                }
            }
            return this;
        }

        /**
         * Reads an .m3u (#EXTINF title lines, then one URL per line) or a .pls ([playlist] with
         * FileN, TitleN and LengthN) file. A length of -1 marks a live stream, as does any entry
         * of a .pls without a length. Relative entries resolve against the playlist's URL.
         */
        private void expand(String url, String description) throws IOException {
            URL base = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) base.openConnection();
            connection = conn;
            List<String> lines = new ArrayList<>();
            try {
                if (state == PlaylistLoader.LoadState.CANCELLED) {
                    return;
                }
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line.trim());
                }
            } finally {
                conn.disconnect();
                connection = null;
            }
            if (!lines.isEmpty() && "[playlist]".equalsIgnoreCase(lines.get(0))) {
                List<String[]> entries = new ArrayList<>();
                for (String line : lines) {
                    int eq = line.indexOf('=');
                    String key = eq > 0 ? line.substring(0, eq).toLowerCase() : "";
                    String field = key.replaceAll("[0-9]+$", "");
                    if (eq > 0 && field.length() < key.length() && (field.equals("file") || field.equals("title") || field.equals("length"))) {
                        int n = Integer.parseInt(key.substring(field.length()));
                        while (entries.size() < n) {
                            entries.add(new String[3]);
                        }
                        int slot = field.equals("file") ? 0 : field.equals("title") ? 1 : 2;
                        entries.get(n - 1)[slot] = line.substring(eq + 1).trim();
                    }
                }
                for (String[] entry : entries) {
                    if (entry[0] != null) {
                        boolean live = entry[2] == null || entry[2].equals("-1");
                        addExpanded(base, entry[0], entry[1], description, live);
                    }
                }
            } else {
                String trackTitle = null;
                boolean live = false;
                for (String line : lines) {
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        String length = line.substring(8, comma > 0 ? comma : line.length()).trim();
                        live = length.startsWith("-1");
                        trackTitle = comma > 0 ? line.substring(comma + 1).trim() : null;
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        addExpanded(base, line, trackTitle, description, live);
                        trackTitle = null;
                        live = false;
                    }
                }
            }
        }

        private void addExpanded(URL base, String location, String trackTitle, String description, boolean live) throws IOException {
            String uri = new URL(base, location).toString();
            if (trackTitle == null || trackTitle.length() == 0) {
                trackTitle = uri.substring(uri.lastIndexOf('/') + 1);
            }
            items.add(new AudioItem(uri, trackTitle, description, live ? AudioItem.TrackType.LIVE : AudioItem.TrackType.FILE));
        }

        /**
         * Returns the playlist, or null when the build was cancelled or a fetch failed.
         */
        public Playlist build() {
            if (state == PlaylistLoader.LoadState.CANCELLED || state == PlaylistLoader.LoadState.FAILED) {
                return null;
            }
            if (state == PlaylistLoader.LoadState.RUNNING) {
                state = PlaylistLoader.LoadState.DONE;
            }
            Playlist playlist = new Playlist(id, title, new ArrayList<>(items));
            playlist.copyMetadata(this);
            playlist.ownerClassName = ownerClassName;
            playlist.source = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoadState.CANCELLED;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }
    }

    /**
     * The builder the playlist managers use to expand a playlist.
     */
    public static class PlaylistExpander extends PlaylistBuilder {

        public PlaylistExpander(String id, String title) {
            super(id, title);
        }
    }

    /**
     * Reads a playlist from, or writes one to, a JSON file in the app's private files. The file
     * holds the time it was saved, so a reader can tell its age.
     */
    public static class PlaylistLoader {

        public enum LoadState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        /** Set to CANCELLED from another thread to stop a running load. */
        public volatile LoadState state = LoadState.PENDING;

        /** Epoch milliseconds at which the file was saved. */
        public long timestamp;

        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads and parses the file. A missing file throws FileNotFoundException; a file that
         * does not parse leaves the loader failed. Stops early once cancelled.
         */
        public void load(Context context, String filename) throws IOException {
            if (state == LoadState.CANCELLED) {
                return;
            }
            state = LoadState.RUNNING;
            StringBuilder text = new StringBuilder();
            try (InputStream in = context.openFileInput(filename)) {
                InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    if (state == LoadState.CANCELLED) {
                        return;
                    }
                    text.append(buffer, 0, n);
                }
            }
            try {
                JSONObject json = new JSONObject(text.toString());
                Playlist loaded = fromJson(json);
                if (state == LoadState.RUNNING) {
                    timestamp = json.getLong("timestamp");
                    playlist = loaded;
                    state = LoadState.DONE;
                }
            } catch (JSONException | IllegalArgumentException e) {
                if (state == LoadState.RUNNING) {
                    state = LoadState.FAILED;
                }
            }
        }

        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        /**
         * Writes the playlist given to the constructor with the current time.
         */
        public void save(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            String text;
            try {
                timestamp = System.currentTimeMillis();
                JSONObject json = toJson(playlist);
                json.put("timestamp", timestamp);
                text = json.toString();
            } catch (JSONException e) {
                state = LoadState.FAILED;
                throw new IOException(e);
            }
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            state = LoadState.DONE;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONObject json = new JSONObject();
            json.putOpt("id", playlist.id);
            json.putOpt("title", playlist.title);
            json.putOpt("folder", playlist.folder);
            json.putOpt("ownerClassName", playlist.ownerClassName);
            if (playlist.source != null) {
                json.put("source", playlist.source.name());
            }
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("playbackState", playlist.playbackState.name());
            json.put("currentIndex", playlist.currentIndex);
            json.put("order", new JSONArray(playlist.order));
            JSONObject metadata = new JSONObject();
            playlist.writeMetadata(metadata);
            json.put("metadata", metadata);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject entry = new JSONObject();
                entry.putOpt("uri", item.uri);
                entry.putOpt("title", item.title);
                entry.putOpt("description", item.description);
                entry.putOpt("album", item.album);
                entry.putOpt("artist", item.artist);
                entry.putOpt("year", item.year);
                entry.put("type", item.type.name());
                items.put(entry);
            }
            json.put("items", items);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            JSONArray entries = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                AudioItem item = new AudioItem(optString(entry, "uri"), optString(entry, "title"), optString(entry, "description"), AudioItem.TrackType.valueOf(entry.getString("type")));
                item.album = optString(entry, "album");
                item.artist = optString(entry, "artist");
                item.year = optString(entry, "year");
                items.add(item);
            }
            Playlist playlist = new Playlist(optString(json, "id"), optString(json, "title"), items);
            playlist.folder = json.optString("folder", "");
            playlist.ownerClassName = optString(json, "ownerClassName");
            if (json.has("source")) {
                playlist.source = PlaylistSource.valueOf(json.getString("source"));
            }
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            playlist.playbackState = AudioService.PlaybackState.valueOf(json.getString("playbackState"));
            playlist.currentIndex = json.getInt("currentIndex");
            JSONArray order = json.getJSONArray("order");
            if (order.length() == items.size()) {
                playlist.order.clear();
                for (int i = 0; i < order.length(); i++) {
                    playlist.order.add(order.getInt(i));
                }
            }
            playlist.readMetadata(json.getJSONObject("metadata"));
            return playlist;
        }

        private static String optString(JSONObject json, String name) {
            return json.isNull(name) ? null : json.optString(name);
        }
    }
}
