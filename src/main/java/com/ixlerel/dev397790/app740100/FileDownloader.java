/*
 * An IntentService that downloads one URI to a file per queued request and reports each stage as a
 * local broadcast (downloading, progress, downloaded, error, cancelled). Each broadcast carries
 * the request's extras plus the source URI and often the target path. Cancel requests are handled
 * in onStartCommand on the caller's thread, before queueing. They set volatile flags that the
 * worker thread in onHandleIntent and the ProgressListener read. downloadFile resolves the target
 * file, holds a Wi-Fi lock, and hands the transfer to Downloads.downloadFile. onCreate must run
 * before any broadcast because it sets broadcastManager.
 */
package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public static final String ACTION_CANCEL =
            "com.ixlerel.dev397790.app740100.FileDownloader.action.CANCEL";

    public static final String BROADCAST_CANCELLED =
            "com.ixlerel.dev397790.app740100.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED =
            "com.ixlerel.dev397790.app740100.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING =
            "com.ixlerel.dev397790.app740100.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR =
            "com.ixlerel.dev397790.app740100.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS =
            "com.ixlerel.dev397790.app740100.FileDownloader.broadcast.PROGRESS";

    public static final String EXTRA_ACCEPT_HEADER =
            "com.ixlerel.dev397790.app740100.extra.ACCEPT_HEADER";
    public static final String EXTRA_ERROR_MESSAGE =
            "com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE";
    public static final String EXTRA_FROM_URI =
            "com.ixlerel.dev397790.app740100.extra.FROM_URI";
    public static final String EXTRA_OVERWRITE =
            "com.ixlerel.dev397790.app740100.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES =
            "com.ixlerel.dev397790.app740100.extra.PROGRESS_BYTES";
    public static final String EXTRA_TIMESTAMP =
            "com.ixlerel.dev397790.app740100.extra.TIMESTAMP";
    public static final String EXTRA_TOTAL_BYTES =
            "com.ixlerel.dev397790.app740100.extra.TOTAL_BYTES";
    public static final String EXTRA_TO_PATH =
            "com.ixlerel.dev397790.app740100.extra.TO_PATH";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.ixlerel.dev397790.app740100.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * URI of the request the worker thread is handling. It is written there and read by
     * onStartCommand to match a cancel, so it is volatile.
     */
    private volatile String fromUri;

    /**
     * Timestamp extra of the current request; 0 means it had none, and then any cancel for the
     * same URI counts as fresh.
     */
    private volatile long timestamp;

    /**
     * Set by a matching cancel or by onDestroy, and checked after downloadFile returns.
     */
    private volatile boolean cancelled;

    LocalBroadcastManager broadcastManager;

    /**
     * Returns null when fromUri or toPath is null, or after an IOException (with an error
     * broadcast already sent). It returns an existing file untouched when overwrite is false. It
     * throws IllegalArgumentException when a directory target gives no guessable name.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes, boolean overwrite,
                              final Intent requestIntent) {
        File targetFile = null;
        if (fromUri != null && toPath != null) {
            targetFile = new File(toPath);
            // A directory target gets a name guessed from the URI; for example, ".../a/b.pdf" into
            // directory "/x" becomes "/x/b.pdf".
            if (targetFile.isDirectory()) {
                String name = URLUtil.guessFileName(fromUri, null, null);
                if (name == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }

                targetFile = new File(targetFile, name);
            }

            // The existing file is returned as if downloaded, so onHandleIntent still sends
            // DOWNLOADED for it.
            if (!overwrite && targetFile.exists()) {
                return targetFile;
            }

            Context context = getApplicationContext();
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally frees the lock
                    // however many times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (java.lang.UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                // Reassigned so the DOWNLOADING broadcast reports the resolved file, not the
                // directory that was passed in.
                toPath = targetFile.getAbsolutePath();

                Intent intent = new Intent();
                intent.setAction(BROADCAST_DOWNLOADING);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (requestIntent != null) {
                    // Request extras are copied first so the FROM_URI and TO_PATH put afterwards
                    // replace any values of the same keys.
                    intent.putExtras(requestIntent.getExtras());
                }
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, toPath);

                broadcastManager.sendBroadcast(intent);

                // Stored in the field before the transfer starts so a cancel arriving meanwhile
                // can flag this listener; it gets its own copy of the request intent.
                progressListener = new ProgressListener(fromUri, new Intent(requestIntent));
                Downloads.downloadFile(fromUri, targetFile, acceptHeader, unacceptableMimeTypes, progressListener);
            } catch (IOException e) {
                // An IOException becomes an error broadcast and a null result, so no DOWNLOADED
                // broadcast follows.
                e.printStackTrace();

                broadcastError(fromUri, e.getMessage(), requestIntent);

                return null;
            } finally {
                // Runs on every exit path, including exceptions other than IOException, so the
                // lock is never left held.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

        return targetFile;
    }

    private void broadcastCancelled(String fromUri, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService calls onCreate before any onStartCommand or onHandleIntent, so the
        // broadcaster exists before the first broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public FileDownloader() {
        // The name passed to IntentService names its worker thread.
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running listener so an in-progress download sees the
        // cancel at its next progress callback.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents were already acted on in onStartCommand; their queued copy is dropped
        // here.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes =
                intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // Missing source or target produces an error broadcast and no download.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        // Download File
        File targetFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes,
                overwrite, intent);

        // Checked only after the download returns, so a cancel wins even if a file was written.
        // After a cancel from onStartCommand, this sends a second CANCELLED broadcast.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
            return;
        }

        // Broadcast Downloaded
        if (targetFile != null) {
            // A null target here means an error broadcast has already gone out.
            String absolutePath = targetFile.getAbsolutePath();
            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction(BROADCAST_DOWNLOADED);
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                downloadedIntent.putExtras(intent.getExtras());
            }
            downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
            downloadedIntent.putExtra(EXTRA_TO_PATH, absolutePath);

            broadcastManager.sendBroadcast(downloadedIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the caller's thread before the intent is queued, so a cancel takes effect while
        // a download is still running on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel is fresh when either timestamp is 0 or it is not older; with current
                // 1000, a cancel stamped 999 is ignored and one stamped 1000 applies.
                boolean isTimestampFresh = (timestamp == 0 || this.timestamp == 0
                        || timestamp >= this.timestamp);
                // && binds tighter than ||, so a null URI cancels whatever is running. Otherwise
                // the URI must be non-empty, equal to the current one, and fresh.
                if (fromUri == null || fromUri.length() > 0
                        && fromUri.equals(this.fromUri) && isTimestampFresh) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    // Broadcast Cancelled
                    broadcastCancelled(this.fromUri, intent);
                    stopSelf();
                }
            }
        }

        // Cancel intents also reach super, which queues them; onHandleIntent then discards them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Replaced for each download and never cleared, so a cancel may flag the listener of a
     * finished download.
     */
    volatile ProgressListener progressListener;

    /**
     * Forwards download progress as PROGRESS broadcasts and reports cancellation back to the
     * downloader through onProgress's return value.
     */
    final class ProgressListener implements Downloads.DownloadListener {
        private String fromUri;
        private long totalBytes;
        private Intent requestIntent;

        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final int getChunkSize() {
            // Five percent of the total with a 2 MiB floor: 100 MiB gives 5 MiB, 10 MiB gives the
            // 2 MiB floor, and an unset total of 0 also gives 2 MiB.
            return Math.max((int) (totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // No progress broadcast is sent once cancelled; the flag itself is returned to the
            // caller either way.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (requestIntent != null) {
                    intent.putExtras(requestIntent.getExtras());
                }
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

                broadcastManager.sendBroadcast(intent);
            }

            return cancelled;
        }
    }

}
