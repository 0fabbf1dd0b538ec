/*
 * Handles the result of a RemoteInfoTask2 stats load for one item. Success passes the item and its
 * ListenerStats to the player's startTrackInfo, and codes -3 or -1 record the failing URL in
 * lastBadHtml.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550911_4e60d5ebc8_StatsCallback implements RemoteInfoTask2.LoadCallback
{
	final AudioItem item;
	final Audioplayer_1589550911_4e60d5ebc8 player;
	
	Audioplayer_1589550911_4e60d5ebc8_StatsCallback(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8, AudioItem audioitem)
	{
		
		
		
		this.player = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
		item = audioitem;
	}
	
	@Override
	public final void onError(String url, int code)
	{
		
		// Only codes -3 and -1 store the URL. Other error codes are ignored.
		if (code == -3 || code == -1)
		{
			player.lastBadHtml = url;
			
		}
	}
	
	@Override
	public final void onLoaded(ListenerStats liststats)
	{
		player.startTrackInfo(item, liststats);
	}
}
