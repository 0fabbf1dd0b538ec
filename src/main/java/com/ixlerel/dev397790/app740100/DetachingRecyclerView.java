/*
 * A RecyclerView that removes its adapter each time it is detached from the window, so a detached
 * view holds no adapter.
 */
package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that releases its adapter as soon as it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true also removes and recycles the current item views. Super runs first so the
        // base detach work finishes before the adapter goes.
        swapAdapter(null, true);
    }
}
