/*
 * Scroll listener for a RecyclerView that does three jobs on each scroll event: asks a subclass
 * for more items when the list nears its end, tells it to hide or show a toolbar after enough
 * scrolling one way, and enables the SwipeRefreshLayout only while the list is at its top. State
 * for all three lives in fields updated in onScrolled, and subclasses react through the empty hook
 * methods. Call resetListener after the adapter's data is replaced so loading can trigger again
 * from a smaller count.
 */
package com.ixlelio.gntutils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "f";

    //Scroll to load vars
    private LinearLayoutManager                     mLayoutManager;
    private int                   mRefreshTopMargin;
    private SwipeRefreshLayout    mRefreshLayout;

    //controll show/hide toolbar
    private int mScrolledDistance = 0;
    private static final int HIDE_THRESHOLD = 20;
    private boolean mControlsVisible = true;

    //Scroll to load vars
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    /**
     * Number of items left beyond the visible range at which onLoadMore fires.
     */
    private int mVisibleThreshold = 5;
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    private int mTotalItemCount = 0;

    /**
     * GridLayoutManager is a LinearLayoutManager, so every constructor stores into the same field.
     */
    public EndlessScrollListener(GridLayoutManager layoutManager,
            SwipeRefreshLayout refreshLayout, int refreshLayoutTopMargin) {
        this.mLayoutManager = layoutManager;
        this.mRefreshLayout = refreshLayout;
        this.mRefreshTopMargin = refreshLayoutTopMargin;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager,
            SwipeRefreshLayout refreshLayout) {
        this.mLayoutManager = layoutManager;
        this.mRefreshLayout = refreshLayout;
        this.mRefreshTopMargin = 0;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager,
            SwipeRefreshLayout refreshLayout, int refreshLayoutTopMargin) {
        this.mLayoutManager = layoutManager;
        this.mRefreshLayout = refreshLayout;
        this.mRefreshTopMargin = refreshLayoutTopMargin;
    }

    public void onLoadMore() {

    }

    public void onScroll(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScroll(recyclerView, dx, dy);
        mVisibleItemCount = recyclerView.getChildCount();
        mTotalItemCount = mLayoutManager.getItemCount();
        mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        //Scroll to load
        if (mLoading) {
            // While a load is pending, only growth past the last recorded total clears it;
            // mPreviousTotal starts at 0, so the first scroll over a non-empty list unlocks
            // loading.
            if (mTotalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = mTotalItemCount;
            }
        }
        // Example: 20 items, 8 visible, first visible at 7 gives 20 - 8 = 12 <= 7 + 5 = 12, so
        // onLoadMore runs and loading stays locked until the count exceeds 20.
        if (!mLoading && (mTotalItemCount - mVisibleItemCount)
                <= (mFirstVisibleItem + mVisibleThreshold)) {
            onLoadMore();
            mLoading = true;
        }

        //Show/Hide toolbar
        if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
            onHide();
            mControlsVisible = false;
            mScrolledDistance = 0;
        } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
            onShow();
            mControlsVisible = true;
            mScrolledDistance = 0;
        }

        // dy is summed only in the direction that would change state, and the threshold is tested
        // before adding: with dy 8 per event the sum reaches 24 after three events, so onHide
        // fires on the fourth.
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            mScrolledDistance += dy;
        }

        if (mRefreshLayout != null) {
            // An empty list gives position -1, so getChildAt(0) is not reached then. With a margin
            // of 0, refresh is enabled only while the first row's y is greater than -10.
            if (mLayoutManager.findFirstVisibleItemPosition() ==
                    0 && mLayoutManager.getChildAt(0).getY() > (mRefreshTopMargin - 10)) {
                mRefreshLayout.setEnabled(true);
            } else{
                mRefreshLayout.setEnabled(false);
            }
        }
    }

    public void onHide() {

    }

    public void onShow() {

    }

    public void resetListener() {
        mPreviousTotal = 0;
        mLoading = true;
    }
}
