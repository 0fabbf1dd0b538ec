/*
 * When run, it swaps the progress dialog 3 for track info dialog 2, filled from the item alone
 * with no looked-up tag data.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550911_4e60d5ebc8_EmptyTrackInfoRunnable implements Runnable
{
	final AudioItem item;
	final Audioplayer_1589550911_4e60d5ebc8 player;
	
	/**
	 * Runnable that fills only the item's title and URL, blanks the other info fields, then shows
	 * dialog 2.
	 */
	Audioplayer_1589550911_4e60d5ebc8_EmptyTrackInfoRunnable(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8, AudioItem audioitem)
	{
		
		
		
		this.player = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
		item = audioitem;
	}
	
	@Override
	public final void run()
	{
		player.removeDialog(3);
		// The finished lookup is cleared before any field is written.
		Audioplayer_1589550911_4e60d5ebc8.clearTrackInfoLookup(player);
		Audioplayer_1589550911_4e60d5ebc8.prepareTrackInfoDialog(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		
		player.infoGenre = "";
		
		player.infoComment = "";
		player.infoUrl = item.uri;
		// The scroll is reset before showDialog, so the sheet opens at the top rather than at an
		// earlier track's position.
		Audioplayer_1589550911_4e60d5ebc8.resetTrackInfoScroll(player);
		player.trackInfoRequested = true;
		player.showDialog(2);
	}
}
