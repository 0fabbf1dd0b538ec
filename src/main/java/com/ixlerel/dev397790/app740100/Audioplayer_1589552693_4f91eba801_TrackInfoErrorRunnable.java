/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * player as the toast's Context.
 */
package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589552693_4f91eba801_TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1589552693_4f91eba801 player;
  Audioplayer_1589552693_4f91eba801_TrackInfoErrorRunnable(Audioplayer_1589552693_4f91eba801 player){
      this.player = player;
  }
  @Override
  public final void run() {
    player.removeDialog( 3 );
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
