/*
 * Draws a divider one dp tall below each visible row of a RecyclerView, spanning the width inside
 * its left and right padding. The color comes from DefaultSettings or from the constructor. No
 * space is reserved with item offsets, so the line is drawn on top of whatever lies beneath the
 * row's bottom margin.
 */
package com.ixlelio.gntutils.recycler;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "com.ixlelio.gntutils.a.b";

    private Drawable mDivider;

    /**
     * mDivider is assigned only when a DefaultSettings instance exists.
     */
    public DividerItemDecoration() {
        DefaultSettings settings = DefaultSettings.getInstance();

        if (settings != null) {
            mDivider = new ColorDrawable(settings.getSettings().getStyle().getColors().getDivider_color());
        }
    }

    public DividerItemDecoration(int col) {
        mDivider = new ColorDrawable(col);
    }

    /**
     * onDrawOver draws after the children, so each line stays visible above the row content.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {

        int left = recyclerView.getPaddingLeft();
        int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + AppUtils.convertDpToPixel(1);

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

    }
}
