/*
 * Holds a playlist's descriptive settings as public String fields. It moves them by reflection
 * over the class's declared fields, either between two instances or to and from a JSON object
 * keyed by field name. A new String field is therefore copied, written and read with no further
 * code.
 */
package com.ixlerel.dev397790.app740100;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Descriptive fields a playlist carries and the playlist managers copy from a playlist to the
 * builder that expands it. Shared by Playlist and Playlist.PlaylistBuilder.
 */
public class PlaylistMetadata {

    public String album, annotation, artist, artwork, author, autoPlay, category, context, copyright, coverImage,
            creationDate, creationDateText, creator, defaultAlbum, defaultArtist, defaultArtwork, defaultDescription,
            defaultEncoding, defaultGenre, defaultTitle, description, fileUri, filenames, folderPath, format, genre,
            image, imageUrl, info, isPublic, link, listenerObserveUrl, listenerParseUrl, listenerTrackUrl, location,
            metadata, options, randomPlay, repeat, shuffle, smallImage, startIndex, subtitle, thumbnailUri, website;

    /**
     * The array also lists this static FIELDS field itself, which the String type check in each
     * loop skips.
     */
    private static final Field[] FIELDS = PlaylistMetadata.class.getDeclaredFields();

    void copyMetadata(PlaylistMetadata from) {
        for (Field field : FIELDS) {
            if (field.getType() == String.class) {
                try {
                    // Null fields are copied too, so the target ends with exactly the source's
                    // values.
                    field.set(this, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    void writeMetadata(JSONObject json) throws JSONException {
        for (Field field : FIELDS) {
            if (field.getType() == String.class) {
                try {
                    // putOpt leaves out fields that are null, so only set values reach the JSON.
                    json.putOpt(field.getName(), field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    void readMetadata(JSONObject json) {
        for (Field field : FIELDS) {
            // A key missing from the JSON leaves its field as it was, so reading merges into the
            // existing values.
            if (field.getType() == String.class && json.has(field.getName())) {
                try {
                    field.set(this, json.optString(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
