/*
 * Shows a context menu list in which every row, whatever its view type, inflates
 * context_menu_list_item and is bound by a TitleIconViewHolder that reports clicks through
 * ContextMenuListClickListener.
 */
package com.ixlelio.wsutils.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.viewholders.TitleIconViewHolder;

import java.util.ArrayList;

public class ContextMenuListAdapter extends BaseListAdapter<Object> {

    private static final String TAG = "com.ixlelio.wsutils.a.i";
    private ContextMenuListClickListener mItemClickListener;
    private Activity mActivity;

    public interface ContextMenuListClickListener {
        void OnItemClick(View view, int position);
        void OnActionClick(View view, int position, int actionType);
    }

    public ContextMenuListAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        // Returns null instead of a list; no search filtering is offered.
        return null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.context_menu_list_item, parent, false);
        return new TitleIconViewHolder(view, mActivity, true, 1, mItemClickListener);
    }

    public void setOnItemClickListener(ContextMenuListClickListener listener) {
        // Must be set before rows are created, since each holder is given the listener current at
        // its creation.
        mItemClickListener = listener;
    }

}
