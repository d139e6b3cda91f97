/*
 * Base holder whose bind method BaseListAdapter calls with each displayed item, passing the item's
 * position as viewType.
 */
package com.ixlelio.gntutils.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "a";

    public BaseViewHolder(View paramView) {
        super(paramView);
    }

    public abstract void onBindViewHolder(Object item, int viewType);

    public abstract void onViewRecycled();
}
