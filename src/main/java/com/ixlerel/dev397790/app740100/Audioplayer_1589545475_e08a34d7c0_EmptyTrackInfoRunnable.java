/*
 * Opens dialog 2 for an item without reading its tags. It removes dialog 3, clears the owner's
 * dialog state and calls prepareDialog. It then copies title and description from the item, blanks
 * artist, album, year and shoutcast, and calls applyTrackFields before raising showingTrackInfo.
 * Unlike the loaded callback, prepareDialog runs here before the fields are set.
 */
package com.ixlerel.dev397790.app740100;

/**
 * Shows the track info dialog without loaded track info.
 *    
 */
final class Audioplayer_1589545475_e08a34d7c0_EmptyTrackInfoRunnable implements Runnable {
	/**
	 * Just show the dialog.
	 */
	@Override
	public final void run() {
		final Audioplayer_1589545475_e08a34d7c0 owner = this.owner;
		
		owner.removeDialog(3);
		Audioplayer_1589545475_e08a34d7c0.clearDialogState(owner);
		Audioplayer_1589545475_e08a34d7c0.prepareDialog(owner);
        owner.trackInfoTitle = this.item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
		
        Audioplayer_1589545475_e08a34d7c0.applyTrackFields(owner);

        owner.showingTrackInfo = true;
        owner.showDialog(2);
	}
	
	Audioplayer_1589545475_e08a34d7c0_EmptyTrackInfoRunnable(Audioplayer_1589545475_e08a34d7c0 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	final Audioplayer_1589545475_e08a34d7c0 owner;
	final AudioItem item;
}
