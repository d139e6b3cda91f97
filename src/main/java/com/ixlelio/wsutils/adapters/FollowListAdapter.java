/*
 * Lists App entries in a single follow layout; the activity, margin flag and listener are all
 * given to the constructor and passed into each AppFollowViewHolder. filterData keeps apps whose
 * display name contains the query regardless of case, and recycling is forwarded to each holder's
 * own hook.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.viewholders.AppFollowViewHolder;

import java.util.ArrayList;

/**
 * Adapter for the follow list
 */
public class FollowListAdapter extends BaseListAdapter<App> {

    private static final String TAG = "b";
    private AppCompatActivity mActivity;
    private OnFollowClickListener mItemClickListener;
    private boolean mHasTopMargin;

    public interface OnFollowClickListener {

        void onItemClick(View view, App app);

        /**
         * Receives an action code and an int follow value instead of the App.
         */
        void onActionClick(View view, int action, int follow);
    }

    public FollowListAdapter(AppCompatActivity activity, boolean hasTopMargin,
                             OnFollowClickListener itemClickListener) {
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        // An empty query keeps every app; a null query throws here.
        query = query.toLowerCase();

        final ArrayList<Object> objects = mObjects;
        final int count = objects.size();
        final ArrayList<Object> filteredList = new ArrayList<>(count);
        App filterableString;

        for (int i = 0; i < count; i++) {
            // Each stored object is cast to App, so any other element type throws
            // ClassCastException.
            filterableString = (App) objects.get(i);
            if (filterableString.getDisplay_name().toLowerCase().contains(query)) {
                filteredList.add(filterableString);
            }
        }

        return filteredList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item_follow, parent, false);
        AppFollowViewHolder vh = new AppFollowViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
        return vh;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder clear its own per-row state before the view is reused.
        holder.onViewRecycled();
    }
}
