/*
 * When run, it removes the progress dialog 3 and shows a long toast saying the track info could
 * not be got. The player's info fields are left as they were, and the player is the toast's
 * context.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589550911_4e60d5ebc8_TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer_1589550911_4e60d5ebc8 player;
	
	Audioplayer_1589550911_4e60d5ebc8_TrackInfoErrorRunnable(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8)
	{
		
		
		
		
		this.player = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
	}
	
	@Override
	public final void run()
	{
		player.removeDialog(3);
		// Dialog 3 is removed first, and dialog 2 is not shown.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
