/*
 * Binds one ordered Item into a row showing its quantity, title and unit price. It then applies
 * the list's top margin through BaseListAdapter.setMargin and stores the holder as the row's tag.
 * Errors while formatting the texts are printed, but the margin and tag are still applied
 * afterwards.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Item;

public class OrderItemViewHolder extends BaseViewHolder {

    private static final String TAG = "av";

    private WSBaseActivity mActivity;

    // indicates if a special inset should be shown
    // usually applied to the first section entry respectively
    private boolean mHasTopMargin;
    /**
     * Margin value passed to BaseListAdapter.setMargin together with the flag and the bound
     * position.
     */
    private int mTopMargin;

    private TextView mOrderSize;
    private ImageView mOrderImage;
    private TextView mOrderTitle;
    private TextView mOrderPrice;

    public OrderItemViewHolder(@NonNull View itemView, WSBaseActivity activity,
                               boolean hasTopMargin, int topMargin) {
        super(itemView);

        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mTopMargin = topMargin;

        mOrderSize = itemView.findViewById(R.id.order_size);
        mOrderImage = itemView.findViewById(R.id.order_image);
        mOrderTitle = itemView.findViewById(R.id.order_title);
        mOrderPrice = itemView.findViewById(R.id.order_price);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {

        // The cast sits outside the try, so data of another type throws to the caller instead of
        // being printed.
        Item orderItem = (Item) data;

        try {
            // Quantity is the amount followed by the multiplier string; for amount 3 that is "3"
            // plus that string. Price is the unit price, a space, then the euro sign.
            AppUtils.setText(mOrderSize, String.valueOf(orderItem.getAmount()) +
                    mActivity.getResources().getString(R.string.multiplier));
            AppUtils.setText(mOrderTitle, orderItem.getTitle());
            AppUtils.setText(mOrderPrice, orderItem.getSinglePrice() + " " +
                    mActivity.getResources().getString(R.string.euro_sign));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try, so spacing is applied even when a text failed to bind.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
