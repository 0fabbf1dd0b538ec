/*
 * Extracts title, artist, album, year and genre with a MediaMetadataRetriever in doInBackground,
 * then hands the TrackInfo, or null, to the callback from onPostExecute.
 */
package com.ixlerel.dev397790.app740100;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track: execute(AssetFileDescriptor) for an asset (the descriptor is closed
 * here), execute(String) for a URL. The callback gets null when the source cannot be read.
 */
public class AssetInfoTask extends TrackInfoTask<Object, TrackInfo> {
    private final TrackInfoCallback callback;

    public AssetInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any other parameter is cast to String; another type throws ClassCastException, which
            // the catch below turns into null.
            if (params[0] instanceof AssetFileDescriptor) {
                AssetFileDescriptor afd = (AssetFileDescriptor) params[0];
                try {
                    // The offset and length limit reading to the asset's own byte range inside the
                    // file behind the descriptor.
                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                retriever.setDataSource((String) params[0], new HashMap<String, String>());
            }
            return new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE),
                    tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR),
                    tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE));
        } catch (Exception e) {
            // An unreadable source, a missing parameter or a wrong parameter type yields null
            // rather than partial tags.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // Absent tags become "", so the TrackInfo built here never holds null fields.
        return value != null ? value : "";
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
