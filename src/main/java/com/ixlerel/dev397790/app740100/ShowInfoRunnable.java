/*
 * Shows the info dialog for an item using only its own title and description: it closes dialog 3,
 * stops the track-info task and progress updates, blanks artist, album, year and shoutcast,
 * rebuilds the info text and opens dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class ShowInfoRunnable
  implements Runnable
{
  final Audioplayer_1589546070_0c46939d81 owner;
  final AudioItem item;

  ShowInfoRunnable(Audioplayer_1589546070_0c46939d81 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    this.owner.removeDialog(3);
    this.owner.cancelTrackInfoTask();

    this.owner.stopProgressUpdates();

    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoYear = "";
    this.owner.infoShoutcast = "";
    this.owner.infoDescription = this.item.description;
    this.owner.buildInfoText();
    this.owner.showingInfo = true;
    this.owner.showDialog(2);
  }
}
