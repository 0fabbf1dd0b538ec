package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589545415_0d4a11f845$19
  implements Runnable
{
    final Audioplayer_1589545415_0d4a11f845 this$0;
    Audioplayer_1589545415_0d4a11f845$19(Audioplayer_1589545415_0d4a11f845 owner) {
        this.this$0 = owner;
    }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Dialog 3 is removed before the toast appears. Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
