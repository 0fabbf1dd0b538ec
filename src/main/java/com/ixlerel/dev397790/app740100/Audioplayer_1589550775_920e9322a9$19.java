package com.ixlerel.dev397790.app740100;

import android.widget.Toast;

final class Audioplayer_1589550775_920e9322a9$19 implements Runnable {
    final Audioplayer_1589550775_920e9322a9 this$0;
    
    Audioplayer_1589550775_920e9322a9$19(final Audioplayer_1589550775_920e9322a9 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Dialog 3 is removed first. The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
