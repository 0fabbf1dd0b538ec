/*
 * A posted task that opens the owner's track-info dialog with no tag data. It closes dialog 3 and
 * clears the lookup state. It then fills only the title and the description from the item, with
 * empty artist, album, year and stats, resets the scroll and shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589546307_2e6ced23d7_EmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1589546307_2e6ced23d7 owner;
    final AudioItem item;

    Audioplayer_1589546307_2e6ced23d7_EmptyTrackInfoRunnable(Audioplayer_1589546307_2e6ced23d7 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1589546307_2e6ced23d7.clearTrackInfoLookup(this.owner);
        Audioplayer_1589546307_2e6ced23d7.prepareTrackInfoDialog(this.owner);
        // These are the same fields that the tag callback fills, set as if the lookup had returned
        // nothing.
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1589546307_2e6ced23d7.resetTrackInfoScroll(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
