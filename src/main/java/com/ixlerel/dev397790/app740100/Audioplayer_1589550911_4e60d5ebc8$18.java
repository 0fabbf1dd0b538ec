package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550911_4e60d5ebc8$18 implements Runnable
{
	final AudioItem item;
	final Audioplayer_1589550911_4e60d5ebc8 this$0;
	
	/**
	 * Runnable that fills only the item's title and URL, blanks the other info fields, then shows
	 * dialog 2.
	 */
	Audioplayer_1589550911_4e60d5ebc8$18(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8, AudioItem audioitem)
	{
		
		
		
		this.this$0 = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
		item = audioitem;
	}
	
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1589550911_4e60d5ebc8.clearTrackInfoLookup(this$0);
		Audioplayer_1589550911_4e60d5ebc8.prepareTrackInfoDialog(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		
		this$0.infoGenre = "";
		
		this$0.infoComment = "";
		this$0.infoUrl = item.uri;
		Audioplayer_1589550911_4e60d5ebc8.resetTrackInfoScroll(this$0);
		this$0.trackInfoRequested = true;
		this$0.showDialog(2);
	}
}
