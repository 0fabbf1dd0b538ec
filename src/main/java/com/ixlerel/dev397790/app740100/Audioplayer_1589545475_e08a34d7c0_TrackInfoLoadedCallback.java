/*
 * Fills the owner's track-info fields from a finished tag lookup for one item and opens dialog 2.
 * After removing dialog 3 and clearing the dialog state, it copies the item's title and
 * description. Artist, album and year come from the TrackInfo, or are blanked when the result is
 * null, and the shoutcast field is always blanked. applyTrackFields and the showingTrackInfo flag
 * come before prepareDialog and showDialog(2).
 */
package com.ixlerel.dev397790.app740100;

/**
 * Callback that fills the track info dialog from the loaded track info.
 *
 */
final class Audioplayer_1589545475_e08a34d7c0_TrackInfoLoadedCallback implements TrackInfoCallback {
    /**
     * @param trackInfo the track info which was loaded
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
		final Audioplayer_1589545475_e08a34d7c0 owner = this.owner;
		
		owner.removeDialog(3);
		Audioplayer_1589545475_e08a34d7c0.clearDialogState(owner);
        owner.trackInfoTitle = this.item.title;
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
        owner.trackInfoDescription = this.item.description;
		
        Audioplayer_1589545475_e08a34d7c0.applyTrackFields(owner);

        owner.showingTrackInfo = true;
        Audioplayer_1589545475_e08a34d7c0.prepareDialog(owner);
        owner.showDialog(2);
    }

    Audioplayer_1589545475_e08a34d7c0_TrackInfoLoadedCallback(Audioplayer_1589545475_e08a34d7c0 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
	final Audioplayer_1589545475_e08a34d7c0 owner;
	final AudioItem item;
}
