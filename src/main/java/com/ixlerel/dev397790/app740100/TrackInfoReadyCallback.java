/*
 * Copies a TrackInfo result into the owner's track info fields, then removes dialog 3 and shows
 * dialog 2. Title and description always come from the item, and the shoutcast field is always
 * cleared. A null result leaves artist, album and year as empty strings.
 */
package com.ixlerel.dev397790.app740100;

/**
 * Callback for when the TrackInfo object is ready to show to the UI.
 */
final class TrackInfoReadyCallback implements TrackInfoCallback {

    final AudioItem item;
    final Audioplayer_1589552315_6c9b73299d owner;

    TrackInfoReadyCallback(Audioplayer_1589552315_6c9b73299d _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.loadingTrackInfo();
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Runs after every field is assigned, so it parses this item's values and not those of the
        // previous item.
        owner.parseTrackInfoList();
        owner.showingTrackInfo = true;
        owner.updateTrackInfoLoader();
        owner.showDialog(2);
    }

}
