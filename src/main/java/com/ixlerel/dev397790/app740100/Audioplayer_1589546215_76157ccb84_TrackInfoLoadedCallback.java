/*
 * Handles a finished tag lookup for one audio item. It closes the owner's dialog 3, fills the
 * owner's track-info fields from the item and the returned tags, and then opens dialog 2 to show
 * them.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546215_76157ccb84_TrackInfoLoadedCallback
    implements TrackInfoCallback {

	final AudioItem item;
	final Audioplayer_1589546215_76157ccb84 owner;
	
    Audioplayer_1589546215_76157ccb84_TrackInfoLoadedCallback(Audioplayer_1589546215_76157ccb84 audioplayer_1589546215_76157ccb84, AudioItem audioitem) {
        owner = audioplayer_1589546215_76157ccb84;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo taginfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // The title and the description always come from the item itself, never from the tag
        // result.
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        // The stats field is always cleared, because a tag lookup carries no listener stats.
        if (taginfo != null) {
            owner.trackInfoArtist = taginfo.artist;
            owner.trackInfoAlbum = taginfo.album;
            owner.trackInfoYear = taginfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.prepareTrackInfoFields();
        owner.showingTrackInfo = true;
        owner.refreshTrackInfoView();
        owner.showDialog(2);
    }
}
