/*
 * Receives the result of a track-info lookup and shows it in dialog 2 after closing dialog 3 and
 * stopping the lookup task and progress updates. Title and description come from the item; artist,
 * album and year come from the TrackInfo, or are blanked when it is null so an earlier track's
 * values do not show.
 */
package com.ixlerel.dev397790.app740100;

final class TrackInfoDialogCallback
  implements TrackInfoCallback
{
  final Audioplayer_1589546070_0c46939d81 owner;
  final AudioItem item;

  TrackInfoDialogCallback(Audioplayer_1589546070_0c46939d81 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.owner.removeDialog(3);
    this.owner.cancelTrackInfoTask();
    this.owner.infoTitle = this.item.title;
    if (trackInfo != null) {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoYear = trackInfo.year;
    } else {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoYear = "";
    }
    this.owner.infoShoutcast = "";
    this.owner.infoDescription = this.item.description;
    this.owner.buildInfoText();
    this.owner.showingInfo = true;

    this.owner.stopProgressUpdates();

    this.owner.showDialog(2);
  }
}
