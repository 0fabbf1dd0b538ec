/*
 * Posted when track info could not be fetched: it removes dialog 3 from the owner screen and shows
 * a long toast saying so.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class LoadFailedRunnable
  implements Runnable
{
  final Audioplayer_1589546070_0c46939d81 owner;

  LoadFailedRunnable(Audioplayer_1589546070_0c46939d81 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
