/*
 * Displays notification history in which every row, whatever its object, uses the same layout and
 * a HistoryViewHolder built with the activity and the current click listener. SwipeTouchCallback
 * recognises HistoryViewHolder, so these rows can be swiped by moving their foreground view.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.viewholders.HistoryViewHolder;

import java.util.ArrayList;

public class NotificationHistoryAdapter extends BaseListAdapter<Object> {
    private static final String TAG = NotificationHistoryAdapter.class.getCanonicalName();
    public static final int ACTION_DELETE = 0;
    private ItemClickListener mItemClickListener;

    private WSBaseActivity mActivity;

    /**
     * This constructor does not create mObjects, unlike the message adapters.
     */
    public NotificationHistoryAdapter(WSBaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        return null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row shares a single layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_history_item, parent, false);
        return new HistoryViewHolder(view, mActivity, mItemClickListener);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * In onActionClick the position comes before the action, the reverse of the message adapters;
     * ACTION_DELETE is the only action code defined here.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int position, int action);
    }
}
