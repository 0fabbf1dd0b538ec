package com.ixlerel.dev397790.app740100;

final class Audioplayer_1589552239_4543442b20$18 implements Runnable
{
    final Audioplayer_1589552239_4543442b20 this$0;
    final AudioItem val$audioItem;
    
    Audioplayer_1589552239_4543442b20$18(final Audioplayer_1589552239_4543442b20 this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1589552239_4543442b20.clearTrackInfoLookup(this.this$0);
        Audioplayer_1589552239_4543442b20.prepareTrackInfoDialog(this.this$0);
        this.this$0.infoLocation = this.val$audioItem.uri;
        this.this$0.infoTitle = "";
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$audioItem.description;
        Audioplayer_1589552239_4543442b20.resetTrackInfoScroll(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
