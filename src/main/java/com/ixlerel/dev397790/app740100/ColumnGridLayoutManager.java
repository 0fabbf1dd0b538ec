package com.ixlerel.dev397790.app740100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that picks its number of columns from the width of the attached
 * RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }


    /**
     * Determines the number of columns this layout manager should use. If the attached view has
     * no width yet, the given span count is returned and the count is recomputed after layout.
     *
     * @param spanCount span count to start from
     * @return number of columns
     */
    protected final int computeSpanCount(int spanCount) {
        final RecyclerView parent = recyclerViewRef.get();
        if (parent == null) {
            // no view attached
            return spanCount;
        }
        if (parent.getWidth() == 0) {
            // not laid out yet; recompute once it is
            parent.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(parent));
            return spanCount;
        }

        final Context context = parent.getContext();
        if (ThemeUtils.useFlexibleColumns(context)) {
            return getGridColumnCount(spanCount, parent, context);
        } else {
            return spanCount;
        }
    }

    /**
     * Determines the number of columns whose width comes closest to the desired column width.
     *
     * @param spanCount minimum number of columns
     * @param parent    view whose width is split into columns
     * @param context   context used to look up the desired column width
     * @return number of columns to use
     */
    private int getGridColumnCount(int spanCount, RecyclerView parent, Context context) {
        final int PURPOSELY_VERY_LARGE = Integer.MAX_VALUE;
        int parentWidth = parent.getWidth();
        // Integer division, so spanCount must be above zero. Example: width 1080, base 600,
        // spanCount 2 gives desired 300. 2 columns give 540 (diff 240), 3 give 360 (60), 4 give
        // 270 (30), 5 give 216 (84), so the loop stops and picks 4.
        final int desiredColumnWidth = ThemeUtils.getBaseGridWidth(context) / spanCount;
        int bestColumnCount = spanCount;
        int bestDiff = PURPOSELY_VERY_LARGE;
        int prevDiff = PURPOSELY_VERY_LARGE;
        // Tries spanCount through spanCount+8 columns, so the result is never below spanCount.
        for (int i = 0; i < 9; i++) {
            int curColumnCount = spanCount + i;
            int curColumnWidth = parentWidth / curColumnCount;

            int curDiff = Math.abs(curColumnWidth - desiredColumnWidth);
            // On a tie the smaller column count is kept.
            if (curDiff < bestDiff) {
                bestDiff = curDiff;
                bestColumnCount = curColumnCount;
            } else if (curDiff > prevDiff) {
                // stop looking; the difference is growing again
                break;
            }
            prevDiff = curDiff;
        }


        return bestColumnCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Dropping the reference stops computeSpanCount from using a detached view.
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener implements
            ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView view) {
            recyclerView = view;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            final RecyclerView myGridView = recyclerView;
            // removeOnGlobalLayoutListener exists only from JELLY_BEAN on; older versions only
            // have the deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                myGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // re-compute span count since parent is ready now
            final int newSpanCount = computeSpanCount(spanCount);
            final GridLayoutManager myLayoutManager = (GridLayoutManager) myGridView.getLayoutManager();
            // propagate changes through
            if (myLayoutManager == ColumnGridLayoutManager.this) {
                ColumnGridLayoutManager.super.setSpanCount(newSpanCount);
            } else {
                myLayoutManager.setSpanCount(newSpanCount);
            }
        }
    }

}
