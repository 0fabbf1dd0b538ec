/*
 * Forwards a loaded result for the item to the player's showTrackInfo. Only status codes -3 and -1
 * store the html in lastBadHtml; other codes are ignored.
 */
package com.ixlerel.dev397790.app740100;

final class HtmlLoadCallback implements HtmlLoadTask.LoadCallback {
    final Audioplayer_1589550665_158f73d620 audioplayer;
    final AudioItem item;
    
    HtmlLoadCallback(Audioplayer_1589550665_158f73d620 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override public final void onResult(LoadResult result) {
        audioplayer.showTrackInfo(item, result);
    }
    
    @Override public final void onStatus(String html, int httpStatus) {
        if (httpStatus == -3 || httpStatus == -1) {
            audioplayer.lastBadHtml = html;
        }
    }
}
