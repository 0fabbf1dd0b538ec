package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552239_4543442b20$16 implements RemoteInfoTask2.LoadCallback
{
    final Audioplayer_1589552239_4543442b20 this$0;
    final AudioItem val$audioItem;
    
    Audioplayer_1589552239_4543442b20$16(final Audioplayer_1589552239_4543442b20 this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }
    
    @Override
    public final void onLoaded(final ListenerStats loadResult) {
        this.this$0.startTrackInfo(this.val$audioItem, loadResult);
    }
    
    @Override
    public final void onError(final String redirUrl, final int statusCode) {
        // Only codes -3 and -1 replace statusMessage with the given URL. All other codes are
        // ignored here.
        if (statusCode == -3 || statusCode == -1) {
            this.this$0.statusMessage = redirUrl;
        }
    }
}
