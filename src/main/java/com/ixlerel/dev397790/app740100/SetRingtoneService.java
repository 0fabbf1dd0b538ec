/*
 * Handles each request on the IntentService worker thread. It reads a track, an asset folder and a
 * RingtoneManager sound type from the intent, then opens the track's audio. The audio is copied
 * into the public folder for that type, a MediaStore.Audio entry is inserted, and that entry
 * becomes the type's default sound. An IOException or a failed insert leaves the result at ERROR,
 * which goes out as a local broadcast in the same way as RINGTONE_SET.
 */
package com.ixlerel.dev397790.app740100;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * IntentService that makes a track the ringtone, notification or alarm sound: it copies the
 * track's audio to the public folder of that sound type, adds the copy to the MediaStore and sets
 * it as the default. The result goes out as a local broadcast, RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    private static final String TAG = "SetRingtoneService";

    public static final String EXTRA_AUDIO_ITEM =
            "com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER =
            "com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE =
            "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE";

    public static final String BROADCAST_RINGTONE_SET =
            "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR =
            "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type means the ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        // Starts as the failure, so every path that does not reach the default-setting call
        // reports ERROR.
        String result = BROADCAST_ERROR;
        try {
            Uri uri = addToMediaStore(openAudio(item, folder), item, type);
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = BROADCAST_RINGTONE_SET;
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to set " + item.uri + " as sound of type " + type, e);
        }

        Intent broadcast = new Intent(result);
        // LocalBroadcastManager requires every category of the intent to be in the receiver's
        // filter, so receivers must list CATEGORY_DEFAULT to get these broadcasts.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** Opens the item's audio: an asset, or a remote file that is not a live stream. */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // An asset path is taken relative to the folder when one is given: folder "audio" and
            // uri "song.mp3" open "audio/song.mp3".
            return getAssets().open(TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri);
        } else if (item.isDownloadable() && !item.type.isLiveStream()) {
            return new URL(item.uri).openStream();
        }
        // Any other item, such as a live stream, fails here and ends as an ERROR broadcast.
        throw new IOException("No audio file for " + item.uri);
    }

    /**
     * Copies the audio into the public folder for the sound type and adds it to MediaStore.Audio
     * flagged for that type. Returns the new entry's uri, null when the insert fails.
     */
    private Uri addToMediaStore(InputStream in, AudioItem item, int type) throws IOException {
        try {
            // The file and display name are the uri's last segment: "audio/song.mp3" gives
            // "song.mp3", and its "mp3" extension gives the MIME type.
            String name = Uri.parse(item.uri).getLastPathSegment();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            // At most one of the three flags is true; a type outside the three sets none of them
            // but still goes to the ringtones folder.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            ContentResolver resolver = getContentResolver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the MediaStore places the file; it is written through the entry.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, getDirectoryFor(type));
                Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try {
                        copy(in, resolver.openOutputStream(uri));
                    } catch (IOException e) {
                        // Removes the entry whose file could not be written, so no empty sound is
                        // left in the MediaStore.
                        resolver.delete(uri, null, null);
                        throw e;
                    }
                }
                // Null when the insert failed; the caller then reports ERROR.
                return uri;
            }

            File dir = Environment.getExternalStoragePublicDirectory(getDirectoryFor(type));
            dir.mkdirs();
            // A file of the same name in that folder is overwritten.
            File file = new File(dir, name);
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // The content uri is chosen from the file path, and DATA points the entry at the
            // copied file.
            return resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        } finally {
            // The stream from openAudio is closed on every path, including a failed copy or
            // insert, since copy closes only its output.
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    /**
     * TYPE_RINGTONE and any unknown type fall through to the ringtones folder.
     */
    private static String getDirectoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }
}
