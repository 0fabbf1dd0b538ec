/*
 * Handles a finished track info lookup for one item. It closes dialog 3 and calls the player's
 * clearTrackInfoLookup. It copies the item's title and URI and the result's artist, album and
 * genre into the player's info fields, resets the scroll and opens dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550911_4e60d5ebc8_TrackInfoLoadedCallback implements TrackInfoCallback
{
	final AudioItem item;
	final Audioplayer_1589550911_4e60d5ebc8 player;
	
	Audioplayer_1589550911_4e60d5ebc8_TrackInfoLoadedCallback(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8, AudioItem audioitem)
	{
		
		
		
		this.player = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
		item = audioitem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		Audioplayer_1589550911_4e60d5ebc8.clearTrackInfoLookup(player);
		player.infoTitle = item.title;
		// A null result leaves the three tag fields as empty strings rather than null.
		if (trackinfo != null)
		{
			player.infoArtist = trackinfo.artist;
			player.infoAlbum = trackinfo.album;
			player.infoGenre = trackinfo.genre;
			
		}
		else
		{
			player.infoArtist = "";
			player.infoAlbum = "";
			
			player.infoGenre = "";
			
		}
		player.infoComment = "";
		player.infoUrl = item.uri;
		Audioplayer_1589550911_4e60d5ebc8.resetTrackInfoScroll(player);
		player.trackInfoRequested = true;
		Audioplayer_1589550911_4e60d5ebc8.prepareTrackInfoDialog(player);
		player.showDialog(2);
	}
}
