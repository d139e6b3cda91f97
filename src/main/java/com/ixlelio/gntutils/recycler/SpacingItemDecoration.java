/*
 * Adds a colored gap of mHeight pixels between RecyclerView rows. getItemOffsets reserves the gap
 * above every item except adapter position 0. onDrawOver then paints a band of the same height
 * starting at each visible child's bottom margin, which fills the gap reserved above the next row.
 */
package com.ixlelio.gntutils.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.DefaultSettings;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "com.ixlelio.gntutils.a.c";

    private Drawable mDivider;

    /**
     * Height in raw pixels, used both for the reserved offset and for the painted band.
     */
    private int mHeight = 7;

    public SpacingItemDecoration() {
        DefaultSettings settings = DefaultSettings.getInstance();
        mDivider = new ColorDrawable(settings.getSettings().getStyle().getColors().getDivider_color());
    }

    public SpacingItemDecoration(int col) {
        mDivider = new ColorDrawable(col);
    }

    public SpacingItemDecoration(int col, int height) {
        mDivider = new ColorDrawable(col);
        mHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The first item gets no offset, so no gap sits above the list's first row.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            return;
        }
        outRect.top = mHeight;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {

        int left = recyclerView.getPaddingLeft();
        int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: with a child bottom of 300, a margin of 0 and the default height, the band
            // covers 300 to 307, exactly the 7 pixels reserved above the next row.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mHeight;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

    }
}
