package com.ixlerel.dev397790.app740100;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads the listener stats of a live stream: execute(streamUrl) reads the status page
 * "7.html" on the stream's host and port. The listener is called on the main thread, once,
 * and not after the task was cancelled.
 */
public class RemoteInfoTask2 extends TrackInfoTask<String, ListenerStats> {
    /** No usable page: bad URL, I/O error or an HTTP status other than 200. */
    static final int ERROR_NO_PAGE = -1;
    /** Timed out; worth another try later. */
    static final int ERROR_TIMEOUT = -2;
    /** A page came, but holds no stats. */
    static final int ERROR_NO_STATS = -3;

    private static final int TIMEOUT_MS = 10000;

    public interface Listener {
        /** @param stats the stats, or null when they could not be read */
        void onLoaded(ListenerStats stats);
    }

    /** A listener that is told why the stats could not be read, before onLoaded(null). */
    public interface LoadCallback extends Listener {
        /** @param url the stream URL given to execute; code -1, -2 or -3 */
        void onError(String url, int code);
    }

    /**
     * A listener that runs once the task is done, with the stats and the outcome in its fields:
     * httpCode is 200 when stats came, else the error code.
     */
    public abstract static class ResultCallback implements LoadCallback, Runnable {
        ListenerStats listenerStats;
        int httpCode;

        @Override
        public void onError(String url, int code) {
            httpCode = code;
        }

        @Override
        public void onLoaded(ListenerStats stats) {
            listenerStats = stats;
            if (stats != null) {
                httpCode = HttpURLConnection.HTTP_OK;
            }
            run();
        }
    }

    private final Listener listener;
    private String url;
    private int errorCode;

    public RemoteInfoTask2(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ListenerStats doInBackground(String... params) {
        url = params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // SHOUTcast sends the page to browsers only; other clients get the audio
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_NO_PAGE;
                return null;
            }
            ListenerStats stats = ListenerStats.parse(read(connection.getInputStream()));
            if (stats == null) {
                errorCode = ERROR_NO_STATS;
            }
            return stats;
        } catch (SocketTimeoutException e) {
            errorCode = ERROR_TIMEOUT;
            return null;
        } catch (IOException e) {
            errorCode = ERROR_NO_PAGE;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("ISO-8859-1");
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(ListenerStats stats) {
        if (stats == null && listener instanceof LoadCallback) {
            ((LoadCallback) listener).onError(url, errorCode);
        }
        listener.onLoaded(stats);
    }
}
