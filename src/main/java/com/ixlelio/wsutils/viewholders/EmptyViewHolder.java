/*
 * Row holder that shows its layout as is: binding ignores the item and position, and recycling
 * does nothing.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;

import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;

public class EmptyViewHolder extends BaseViewHolder {

    private static final String TAG = "ak";

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
    }

    @Override
    public void onViewRecycled() {

    }
}
