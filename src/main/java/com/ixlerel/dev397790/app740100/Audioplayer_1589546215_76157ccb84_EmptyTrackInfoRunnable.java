/*
 * Swaps dialog 3 for dialog 2 on the owner, after loading track-info fields that hold only the
 * item's title and description, with the other fields set to empty strings.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546215_76157ccb84_EmptyTrackInfoRunnable
    implements Runnable {

	final AudioItem item;
	final Audioplayer_1589546215_76157ccb84 owner;
	
    Audioplayer_1589546215_76157ccb84_EmptyTrackInfoRunnable(Audioplayer_1589546215_76157ccb84 audioplayer_1589546215_76157ccb84, AudioItem audioitem) {
        owner = audioplayer_1589546215_76157ccb84;
        item = audioitem;
    }

    @Override
    public final void run() {

        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.refreshTrackInfoView();
        // These assignments come after the clear and refresh calls, so those calls run before the
        // new title and description are in place.
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.prepareTrackInfoFields();
        // The flag is set before showDialog(2) is called.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
