package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589550911_4e60d5ebc8$19 implements Runnable
{
	final Audioplayer_1589550911_4e60d5ebc8 this$0;
	
	Audioplayer_1589550911_4e60d5ebc8$19(Audioplayer_1589550911_4e60d5ebc8 audioplayer_1589550911_4e60d5ebc8)
	{
		
		
		
		
		this.this$0 = audioplayer_1589550911_4e60d5ebc8;
		
		
		
		
		
		
	}
	
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, and dialog 2 is not shown.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
