/*
 * Vertical scroll container that takes its background color from ThemeUtils and reports each
 * scroll movement to one optional listener as a change in position rather than an absolute offset.
 * Every constructor applies the theme color only outside the layout editor preview.
 * onScrollChanged turns the framework's new and old offsets into deltas before calling the
 * listener.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTScrollView extends ScrollView {

    private static final String TAG = "GNTScrollView";
    /**
     * Single listener slot: a later setOnScrollChangedListener call replaces it, and null stops
     * notifications.
     */
    private OnScrollChangedListener mOnScrollChangedListener;

    /**
     * @param context get context
     */
    public GNTScrollView(Context context) {
        super(context);
        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }
    public GNTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }
    public GNTScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            // Deltas are new minus old, so scrolling from t=100 to t=130 gives dy=30, and
            // scrolling back up gives a negative dy.
            mOnScrollChangedListener.onScrollChanged(l - oldl, t - oldt);
        }
    }


    /**
     * Registers Listener
     * @param listener Interface to interact over
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        mOnScrollChangedListener = listener;
    }

    /**
     * On Scroll Listener
     */
    public interface OnScrollChangedListener {
        /**
         * @param dx Scroll x distance
         * @param dy Scroll y distance
         */
        void onScrollChanged(int dx, int dy);
    }

}
