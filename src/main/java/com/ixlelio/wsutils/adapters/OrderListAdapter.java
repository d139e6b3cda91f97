/*
 * Serves product and order lists in which a mode fixed at construction, not any per-row data,
 * picks the layout and holder used for every row. The modes are grid products, ordered items,
 * order history, history line items, or a small list item by default. Two constructors read the
 * top margin from DefaultSettings. The row-size constructor instead leaves the margin at 0,
 * creates mObjects and computes each cell's width and height from the display. filterData performs
 * a case-insensitive substring search over the title and subtitle of Content items.
 */
package com.ixlelio.wsutils.adapters;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.viewholders.ContentViewHolder2;
import com.ixlelio.wsutils.viewholders.OrderItemViewHolder;
import com.ixlelio.wsutils.viewholders.OrderViewHolder;
import com.ixlelio.wsutils.viewholders.OrderViewHolder2;
import com.ixlelio.wsutils.viewholders.ProductViewHolder;

import java.util.ArrayList;

public class OrderListAdapter extends BaseListAdapter<Object> {
    private static final String TAG = OrderListAdapter.class.getCanonicalName();
    /**
     * The action codes and the mode codes are separate domains, so ACTION_ORDER_SIZE and GRID_VIEW
     * can both equal 1 without clashing.
     */
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_ORDER_SIZE = 1;
    public static final int GRID_VIEW = 1;
    public static final int ORDERED = 2;
    public static final int ORDER_HISTORY = 3;
    public static final int ORDER_HISTORY_ITEMS = 4;

    private ItemClickListener mItemClickListener;
    private WSBaseActivity mActivity;
    /**
     * Left at -1 unless a constructor sets it; -1 matches no case and so selects the small list
     * item layout.
     */
    private int mViewType = -1;
    private int mTopMargin = 0;
    private boolean mHasTopMargin = true;
    private int mRowSize = 1;
    private String mAmount;
    /**
     * Cell size for grid rows; only the row-size constructor sets these, so the other constructors
     * leave them at 0.
     */
    private int mWidth, mHeight;
    private DefaultSettings mSettings;

    public OrderListAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        mActivity = activity;
        mViewType = viewType;
        mHasTopMargin = hasTopMargin;
        mSettings = DefaultSettings.getInstance();
        // If getInstance returns null, mTopMargin stays 0.
        if (mSettings != null) mTopMargin = mSettings.getTopMargin(mActivity);
    }

    /**
     * mAmount is passed on only to the ORDERED holder.
     */
    public OrderListAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin, String amount) {
        mActivity = activity;
        mViewType = viewType;
        mHasTopMargin = hasTopMargin;
        this.mAmount = amount;
        mSettings = DefaultSettings.getInstance();
        if (mSettings != null) mTopMargin = mSettings.getTopMargin(mActivity);
    }

    /**
     * This constructor skips DefaultSettings, so mTopMargin stays 0; it is the only constructor
     * that creates mObjects and sizes the cells.
     */
    public OrderListAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin, int rowSize) {
        mActivity = activity;
        mObjects = new ArrayList<>();
        mHasTopMargin = hasTopMargin;
        mRowSize = rowSize;
        mViewType = viewType;
        // mActivity must already be assigned at this point, because resizeViews reads the window
        // manager from it.
        resizeViews(mRowSize);
    }

    /**
     * Divides the default display's pixel size by the row size; for example, a 1080x1920 display
     * with rowSize 3 gives 360x640 cells. Integer division drops any remainder, and a row size of
     * 0 throws ArithmeticException.
     */
    private void resizeViews(int newRowSize) {

        mRowSize = newRowSize;
        DisplayMetrics dimension = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dimension);
        mWidth = dimension.widthPixels / mRowSize;
        mHeight = dimension.heightPixels / mRowSize;
    }

    @Override
    public ArrayList<Object> filterData(String query) {

        // Lower-casing both the query and the fields, using the default locale, makes the match
        // case-insensitive; for example, "shirt" matches the title "Blue Shirt". A null query
        // throws here.
        query = query.toLowerCase();
        // The search always runs over the full mObjects list, so each query starts again from
        // every item rather than narrowing the previous result.
        final ArrayList<Object> objects = mObjects;
        final int count = objects.size();
        // The capacity is sized to the item count because the result can never hold more items
        // than the input.
        final ArrayList<Object> filteredObjects = new ArrayList<>(count);
        Content content;
        for (int i = 0; i < count; i++) {
            // Every item is cast to Content, so any other type throws ClassCastException, as does
            // a null title or subtitle.
            content = (Content) objects.get(i);
            if (content.getTitle().toLowerCase().contains(query)
                    || content.getSubtitle().toLowerCase().contains(query)) {
                filteredObjects.add(content);
            }
        }
        return filteredObjects;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Switches on the constructor's mode rather than on the viewType argument, so all rows in
        // one adapter share a layout.
        switch (mViewType) {
            case GRID_VIEW:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_grid_list_item, parent, false);
                return new ProductViewHolder(view, mActivity, mWidth, mHeight, mHasTopMargin, mTopMargin, mItemClickListener);

            case ORDERED:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ordered_item, parent, false);
                return new OrderViewHolder2(view2, mActivity, mHasTopMargin, mTopMargin, mItemClickListener, mAmount);

            case ORDER_HISTORY:
                View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_history, parent, false);
                return new OrderViewHolder(view3, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case ORDER_HISTORY_ITEMS:
                View view4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_history_item, parent, false);
                // This is the only holder created without the click listener, so history line
                // items report no clicks through it.
                return new OrderItemViewHolder(view4, mActivity, mHasTopMargin, mTopMargin);

            default:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.small_list_item, parent, false);
                return new ContentViewHolder2(view1, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * In onActionClick the position comes before the action, matching NotificationHistoryAdapter's
     * listener.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int position, int action);
    }
}
