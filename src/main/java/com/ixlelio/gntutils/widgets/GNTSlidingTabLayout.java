package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.ThemeUtils;

/**
 * Horizontally scrolling tab row kept in step with a ViewPager. Tabs are built from the adapter's
 * page titles when setViewPager is called, and the row scrolls so the selected tab stays in view.
 */
public class GNTSlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the indicator and divider colors per tab.
     */
    public interface TabColorizer {

        /**
         * @param position Given position
         * @return Indicator Color
         */
        int getIndicatorColor(int position);

        /**
         * @param position Given position
         * @return Divider Color
         */
        int getDividerColor(int position);

    }
    /**
     * Tag
     */
    private static final String TAG = "GNTSlidingTabLayout";
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTitleOffset;

    private int mTabViewLayoutId;

    private int mTabViewTextViewId;

    private int mTitleSize = TAB_VIEW_TEXT_SIZE_SP;
    private boolean mEqualDistribution = false;

    /**
     * Set once an equally distributed tab has been laid out
     */
    private boolean mIsAdded = false;

    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final SlidingTabStrip mTabStrip;

    /**
     * @param context get context
     */
    public GNTSlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * @param context get context
     * @param attrs   Attributes
     */
    public GNTSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context  get context
     * @param attrs    Attributes
     * @param defStyle Default Style
     */
    public GNTSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        // Converted to pixels once. At density 3.0 the 24 dp offset becomes 72 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        // Holds every tab view and is this scroll view's only child.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Populate Tab Items
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // One listener instance is shared by all tabs and finds the tab index by identity.
        final OnClickListener tabClickListener = new TabClickListener();

        // With no adapter the strip stays empty. Tabs are not built later unless setViewPager is
        // called again.
        if (adapter == null) return;

        for (int index = 0; index < adapter.getCount(); index++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            // Used when no custom layout is set.
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // If the custom layout has no view with mTabViewTextViewId but its root is a TextView,
            // the root is used as the title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(index));
                // Applied in dip, which replaces the sp size set by createDefaultTabView, so the
                // system font scale does not enlarge titles.
                tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleSize);
                tabTitleView.setTextColor(ThemeUtils.getTitleTextColor(getContext()));
                ThemeUtils.setFontType(tabTitleView, GNTTextView.FONT_TYPE_REGULAR, null);
            }

            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }
    }

    /**
     * Scroll To a Tab
     *
     * @param tabIndex       Tab Index
     * @param positionOffset Position Offset
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Returns early when no tabs exist yet or the index lies outside the strip.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is in pixels, so the target moves smoothly through the tab during a
            // swipe.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first tab at rest aligns flush left. Any other position leaves mTitleOffset
            // so the preceding tab stays partly visible.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }
    /**
     * Set Tab Equal Width
     * @param textView textView
     * @param padding Padding
     */
    private void setItemViewsWithDistribtion(TextView textView, int padding) {
        Rect textBounds = new Rect();
        TextPaint paint = textView.getPaint();
        paint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), textBounds);

        int width = textBounds.width();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;

        int totalItems = 2;
        // Each tab gets half the display width and its text is centred by side padding. With a
        // 1080 px display and 100 px text, itemWidth is 540 and each side gets 220.
        int itemWidth = displayWidth/totalItems;
        int newpadding = itemWidth/2-width/2;
        textView.setPadding(newpadding, padding, newpadding, padding);
        textView.invalidate();
    }

    /**
     * Default Tab View
     *
     * @param context get context
     * @return Tab View
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);

        if (mEqualDistribution) {
            // Posted because populateTabStrip sets the title only after this method returns.
            // Measuring now would see empty text.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    setItemViewsWithDistribtion(textView, padding);
                    mIsAdded = true;
                }
            });
        }else {
            textView.setPadding(padding, padding, padding, padding);
        }
        return textView;
    }

    /**
     * @see android.widget.HorizontalScrollView#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Restores the scroll position to the current page when the view is attached again.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Resets the Tab View Layout ID
     */
    public void resetTabViewLayoutId(){
        // Tabs built after this use the default TextView. Existing tabs are not rebuilt.
        mTabViewLayoutId = 0;
    }
    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p/>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the Custom Tab View
     *
     * @param layoutResId Default Layout Id
     * @param textViewId  TextView ID
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Takes effect on the next setViewPager call, since tabs are only built there.
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Set the colors to use for the tab dividers.
     *
     * @param colors Divider colors
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} listener. See {@link ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)}
     *
     * @param listener on Page change Listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the colors to use for the select title indicator
     *
     * @param colors Indicator Color
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }
    /**
     * Set ViewPager Instance
     *
     * @param viewPager Instance of class
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs so a repeated call does not duplicate them.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener the pager already had. Other code should register through
            // setOnPageChangeListener here to keep receiving page events.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    /**
     * Set ViewPager Instance
     *
     * @param viewPager Instance of class
     * @param equalDistribution flag to make equal width tab
     */
    public void setViewPager(ViewPager viewPager, boolean equalDistribution) {
        mTabStrip.removeAllViews();
        // Stored, so later single-argument setViewPager calls reuse this setting.
        mEqualDistribution = equalDistribution;
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }


    /**
     * Set ViewPager Instance
     *
     * @param viewPager Instance of class
     * @param equalDistribution flag to make equal width tab
     * @param titleSize TitleSize
     */
    public void setViewPager(ViewPager viewPager, boolean equalDistribution, int titleSize) {
        mTabStrip.removeAllViews();
        mEqualDistribution = equalDistribution;
        // Kept for later calls and applied in dip units when titles are styled.
        mTitleSize = titleSize;
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    /**
     * On Page Change Listener
     */
    final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Current Scrolling State
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // The indicator moves first, then the row scrolls, and the client listener is notified
            // last.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Converts the page fraction to pixels: halfway past a 200 px tab gives 100.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already tracks the position. Acting only
            // when idle, as for a programmatic page change, avoids a jump.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * @see OnClickListener
     */
    final class TabClickListener implements OnClickListener {

        /**
         * @see OnClickListener#onClick(View)
         */
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // Tabs exist only after setViewPager with a non-null pager, so mViewPager is
                    // set here. Views not in the strip are ignored.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }

    }
}
