package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550911_4e60d5ebc8$17 implements TrackInfoCallback
{
	final AudioItem item;
	final Audioplayer_1589550911_4e60d5ebc8 this$0;
	
	Audioplayer_1589550911_4e60d5ebc8$17(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8, AudioItem audioitem)
	{
		
		
		
		this.this$0 = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
		item = audioitem;
	}
	
	/**
	 * Dialog 3 is removed before dialog 2 is shown with the new fields.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1589550911_4e60d5ebc8.clearTrackInfoLookup(this$0);
		this$0.infoTitle = item.title;
		// With no track info, artist, album and genre are blanked. Title and URL always come from
		// the item, and the comment is always empty.
		if (trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
			
		}
		else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			
			this$0.infoGenre = "";
			
		}
		this$0.infoComment = "";
		this$0.infoUrl = item.uri;
		Audioplayer_1589550911_4e60d5ebc8.resetTrackInfoScroll(this$0);
		this$0.trackInfoRequested = true;
		Audioplayer_1589550911_4e60d5ebc8.prepareTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}
