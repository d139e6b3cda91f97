package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose swiping between pages can be switched off; setCurrentItem still changes the
 * page.
 */
public class GNTViewPager extends ViewPager {
    private static final String TAG = GNTViewPager.class.getName();

    private boolean mPagingEnabled = true;

    public GNTViewPager(Context context) {
        super(context);
    }

    public GNTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swiping is on by default.
     */
    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
