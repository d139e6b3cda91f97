package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside GNTSlidingTabLayout. It draws a bar under the selected tab, moved
 * along while the pager scrolls, and a thin divider between the tabs. The colours come from the
 * TabColorizer when one is set, else from the colour lists (taken in turn by tab position).
 */
final class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;

    private final int mIndicatorThickness;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private GNTSlidingTabLayout.TabColorizer mTabColorizer;
    private int[] mIndicatorColors = {Color.WHITE};
    private int[] mDividerColors = {Color.TRANSPARENT};

    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        mDividerPaint.setStrokeWidth(DIVIDER_THICKNESS_DIPS * density);
    }

    void setCustomTabColorizer(GNTSlidingTabLayout.TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * Drops a colorizer set before, so these colours are the ones drawn.
     */
    void setSelectedIndicatorColors(int... colors) {
        mTabColorizer = null;
        mIndicatorColors = colors;
        invalidate();
    }

    /**
     * Drops a colorizer set before, so these colours are the ones drawn.
     */
    void setDividerColors(int... colors) {
        mTabColorizer = null;
        mDividerColors = colors;
        invalidate();
    }

    /**
     * @param position       the page at the left edge of the pager
     * @param positionOffset how far (0..1) the pager has moved on towards the next page
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    private int getIndicatorColor(int position) {
        return mTabColorizer != null ? mTabColorizer.getIndicatorColor(position)
                : mIndicatorColors[position % mIndicatorColors.length];
    }

    private int getDividerColor(int position) {
        return mTabColorizer != null ? mTabColorizer.getDividerColor(position)
                : mDividerColors[position % mDividerColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int childCount = getChildCount();

        if (mSelectedPosition >= 0 && mSelectedPosition < childCount) {
            View selected = getChildAt(mSelectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = getIndicatorColor(mSelectedPosition);

            // Mid-swipe, the bar's edges lie between this tab and the next one.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
                color = blend(color, getIndicatorColor(mSelectedPosition + 1), mSelectionOffset);
            }

            mIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }

        // Dividers span the middle half of the strip's height.
        for (int i = 0; i < childCount - 1; i++) {
            float x = getChildAt(i).getRight();
            mDividerPaint.setColor(getDividerColor(i));
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, mDividerPaint);
        }
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb(
                (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                (int) (Color.red(from) * inverse + Color.red(to) * ratio),
                (int) (Color.green(from) * inverse + Color.green(to) * ratio),
                (int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
    }
}
