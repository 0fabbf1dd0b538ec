/*
 * Removes the owner's dialog 3 and then shows a long toast saying the track info could not be
 * loaded.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589545415_0d4a11f845_TrackInfoErrorRunnable
  implements Runnable
{
    /**
     * The owner supplies both the dialog to remove and the Context the toast is built from.
     */
    final Audioplayer_1589545415_0d4a11f845 player;
    Audioplayer_1589545415_0d4a11f845_TrackInfoErrorRunnable(Audioplayer_1589545415_0d4a11f845 owner) {
        this.player = owner;
    }
  
  @Override
  public final void run()
  {
    player.removeDialog(3);
    // Dialog 3 is removed before the toast appears.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
