/*
 * Receives the tag lookup result for one audio item and hands it to the outer activity's
 * track-info flow. It closes dialog 3, clears the pending lookup, and copies the item's URI and
 * type into the activity. It copies title, artist and album from the result, or empty strings when
 * the result is null, and blanks the description. It then resets the scroll, sets trackInfoReady
 * and shows dialog 2.
 */
package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589550600_7cde21cd2e_TrackInfoLoadedCallback implements TrackInfoCallback {

						Audioplayer_1589550600_7cde21cd2e_TrackInfoLoadedCallback(
								final Audioplayer_1589550600_7cde21cd2e activity,
								final AudioItem item) {
							this.outer = activity;
							this.item = item;
						}

						@Override
						public final void onTrackInfo(
								final TrackInfo info) {
							this.outer.removeDialog(3);
							Audioplayer_1589550600_7cde21cd2e.clearTrackInfoLookup(this.outer);
							this.outer.trackUrl = this.item.uri;
							if (info != null) {
								this.outer.trackTitle = info.title;
								this.outer.trackArtist = info.artist;
								this.outer.trackAlbum = info.album;
							} else {
								this.outer.trackTitle = "";
								this.outer.trackArtist = "";
								this.outer.trackAlbum = "";
							}
							this.outer.trackDescription = "";
							this.outer.trackType = this.item.type;
							Audioplayer_1589550600_7cde21cd2e.resetTrackInfoScroll(this.outer);
							this.outer.trackInfoReady = true;
							Audioplayer_1589550600_7cde21cd2e.prepareTrackInfoDialog(this.outer);
							this.outer.showDialog(2);
						}

						final Audioplayer_1589550600_7cde21cd2e outer;
						final AudioItem item;
					}
