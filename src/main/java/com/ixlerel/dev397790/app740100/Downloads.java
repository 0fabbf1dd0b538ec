package com.ixlerel.dev397790.app740100;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Plain HTTP downloads into files.
 */
public final class Downloads {

    /** Follows a download: its size, how often to report, and whether to stop. */
    public interface DownloadListener {
        void setTotalBytes(long totalBytes);

        int getChunkSize();

        /** Returns true to stop the download. */
        boolean onProgress(long bytesSoFar);
    }

    private Downloads() {
    }

    /**
     * GETs fromUri with the given Accept header into target. A response whose content type is one
     * of unacceptableMimeTypes fails. The bytes go to a temporary file that becomes target only
     * when the download is complete, so a failed or stopped download leaves no file.
     */
    public static void downloadFile(String fromUri, File target, String acceptHeader,
                                    Collection<String> unacceptableMimeTypes, DownloadListener listener)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        File partFile = new File(target.getPath() + ".part");
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }
            listener.setTotalBytes(connection.getContentLength());
            int chunkSize = listener.getChunkSize();

            boolean stopped = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                long bytesSoFar = 0;
                long nextReport = chunkSize;
                int count;
                while (!stopped && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesSoFar += count;
                    if (bytesSoFar >= nextReport) {
                        nextReport = bytesSoFar + chunkSize;
                        stopped = listener.onProgress(bytesSoFar);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!stopped && !partFile.renameTo(target)) {
                throw new IOException("Unable to write " + target.getPath());
            }
        } finally {
            partFile.delete();
            connection.disconnect();
        }
    }
}
