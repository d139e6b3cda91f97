package com.ixlelio.gntutils.layoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list whose items shrink the farther they stand from the middle of the list: the
 * item in the middle has full size, one that is an item's width or more away has MIN_SCALE.
 * Items are itemSpace pixels apart. Use it with ScrollZoomListener to bring an item to the
 * middle when scrolling stops.
 */
public class GNTScrollZoomLayoutManager extends LinearLayoutManager {

    private static final float MIN_SCALE = 0.8f;

    private final int mItemSpace;

    private final RecyclerView.ItemDecoration mSpaceDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mItemSpace / 2;
            outRect.right = mItemSpace - mItemSpace / 2;
        }
    };

    public GNTScrollZoomLayoutManager(Context context, int itemSpace) {
        super(context, RecyclerView.HORIZONTAL, false);
        mItemSpace = itemSpace;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(mSpaceDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(mSpaceDecoration);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    /**
     * For example, with MIN_SCALE 0.8 an item half its width away from the middle gets 0.9.
     */
    private void scaleChildren() {
        float middle = getWidth() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null || child.getWidth() == 0) {
                continue;
            }
            float childMiddle = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float distance = Math.min(1.0f, Math.abs(middle - childMiddle) / child.getWidth());
            float scale = 1.0f - (1.0f - MIN_SCALE) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
