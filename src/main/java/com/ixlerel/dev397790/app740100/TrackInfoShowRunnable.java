/*
 * Follows the same dialog steps as TrackInfoReadyCallback but has no TrackInfo, so artist, album,
 * year and shoutcast are all set empty. Here updateTrackInfoLoader is called before the fields are
 * assigned and before showingTrackInfo is set to true.
 */
package com.ixlerel.dev397790.app740100;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class TrackInfoShowRunnable implements Runnable {

    final AudioItem item;
    final Audioplayer_1589552315_6c9b73299d owner;

    TrackInfoShowRunnable(Audioplayer_1589552315_6c9b73299d _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.loadingTrackInfo();
        owner.updateTrackInfoLoader();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.parseTrackInfoList();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
