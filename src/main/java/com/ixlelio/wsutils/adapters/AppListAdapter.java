/*
 * Supplies RecyclerView rows for a list of App objects, choosing one of five inflated layouts and
 * view holders from a single view type fixed at construction. Each holder receives the activity,
 * the top-margin flag and the click listener as they are at the moment the holder is created, so
 * setOnItemClickListener must run before rows are built for those rows to get it. filterData keeps
 * apps whose display name contains the query regardless of case. Recycled holders are told to
 * reset through their own onViewRecycled.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.viewholders.AppBackgroundViewHolder;
import com.ixlelio.wsutils.viewholders.AppCardViewHolder;
import com.ixlelio.wsutils.viewholders.AppGridViewHolder;
import com.ixlelio.wsutils.viewholders.AppViewHolder;
import com.ixlelio.wsutils.viewholders.SwipeAppViewHolder;

import java.util.ArrayList;

/**
 * App List adapter
 */
public class AppListAdapter extends BaseListAdapter<Object> {

    private static final String TAG = AppListAdapter.class.getCanonicalName();
    /**
     * View-type codes read by onCreateViewHolder; any other code, including 2, falls to the
     * default wide card layout.
     */
    public static final int HORIZONTAL = 1;
    public static final int APPS_STRIPES = 0;
    public static final int CHOOSE_APP = 3;
    public static final int SUBSCRIPTION_APP = 4;
    /**
     * Action code rather than a view type: it shares the value 0 with APPS_STRIPES but is passed
     * to onActionClick, as ContainerViewHolder does on a long press.
     */
    public static final int ACTION_DELETE = 0;
    public static final int CHALLENGE = 5;

    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * -1 means no fixed type; getItemViewType passes this value on only when it is above zero.
     */
    private int mViewType = -1;
    private OnAppClickListener mItemClickListener;
    /**
     * Row count handed to the grid holder; nothing in this class changes it from 1.
     */
    private int mRowItems = 1;

    public interface OnAppClickListener {

        void onItemClick(View view, App app);

        void onActionClick(View view, App app, int action);
    }

    public AppListAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        this.mActivity = activity;
        this.mViewType = viewType;
        this.mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        // Lowercasing both the query and each name makes the match case-insensitive; an empty
        // query keeps every app, and a null query throws here.
        query = query.toLowerCase();

        final ArrayList<Object> objects = mObjects;
        final int count = objects.size();
        final ArrayList<Object> filteredList = new ArrayList<>(count);
        App filterableString;

        for (int i = 0; i < count; i++) {
            // Every stored object is cast to App, so a non-App element throws ClassCastException.
            filterableString = (App) objects.get(i);
            if (filterableString.getDisplay_name().toLowerCase().contains(query)) {
                filteredList.add(filterableString);
            }
        }

        return filteredList;
    }

    @Override
    public int getItemViewType(int position) {
        // Only positive codes pass through. With APPS_STRIPES (0) or the default -1 the method
        // returns -1, which onCreateViewHolder sends to its default branch, inflating the same
        // wide layout as APPS_STRIPES.
        if(mViewType > 0) {
            return mViewType;
        }
        else {
            return -1;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;
        View v;
        switch (viewType) {
            case APPS_STRIPES:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item_wide, parent, false);
                vh = new AppCardViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
                break;
           case HORIZONTAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_slide_item, parent, false);
                // Only the horizontal grid holder takes mRowItems.
                vh = new AppGridViewHolder(v, mActivity, mHasTopMargin, mItemClickListener, mRowItems);
                break;

           case CHOOSE_APP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_choose_list_item, parent, false);
               vh = new AppBackgroundViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
               break;

            case SUBSCRIPTION_APP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_subscription_item, parent, false);
                vh = new SwipeAppViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
                break;
            case CHALLENGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_challenge_item, parent, false);
                // The challenge holder is the only one built without the activity.
                vh = new AppViewHolder(v, mHasTopMargin, mItemClickListener);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item_wide, parent, false);
                vh = new AppCardViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
                break;
        }
        return vh;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Forwards to the holder's own hook so it can drop per-row state before the view is
        // reused.
        holder.onViewRecycled();
    }

    /**
     * Holders already created keep the listener they were built with; only holders created
     * afterwards see this one.
     */
    public void setOnItemClickListener(OnAppClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
