package com.ixlelio.gntutils.layoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * When a horizontal list stops scrolling, scrolls it so that the item nearest to its middle
 * stands in the middle.
 */
public class ScrollZoomListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return;
        }
        int middle = recyclerView.getWidth() / 2;
        int offset = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            int childOffset = (layoutManager.getDecoratedLeft(child) + layoutManager.getDecoratedRight(child)) / 2 - middle;
            if (Math.abs(childOffset) < nearest) {
                nearest = Math.abs(childOffset);
                offset = childOffset;
            }
        }
        // A list already centred, or at its end, does not scroll again, so this ends once the item
        // is in place or the list cannot go farther (the first and last items stay off the middle).
        if (offset != 0 && recyclerView.canScrollHorizontally(offset > 0 ? 1 : -1)) {
            recyclerView.smoothScrollBy(offset, 0);
        }
    }
}
