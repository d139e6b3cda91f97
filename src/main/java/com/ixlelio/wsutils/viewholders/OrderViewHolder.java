/*
 * Binds an Order into a list row. The date line is built from a label, the weekday and the
 * formatted creation date, and the row also shows the order number and the total price with a euro
 * sign. A delivery status line takes its text and colour from isDelivered, and a row click reports
 * the bound position to the adapter's listener. Errors while binding are printed, and the top
 * margin and the row's tag are applied afterwards either way.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Order;

public class OrderViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.aw";
    private WSBaseActivity mActivity;

    private OrderListAdapter.ItemClickListener mItemClickListener;

    // indicates if a special inset should be shown
    // usually applied to the first section entry respectively
    private boolean mHasTopMargin;
    private int mTopMargin;

    private TextView mOrderId;
    private TextView mOrderDate;
    private TextView mTotalPrice;
    private TextView mDelivered;

    public OrderViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin,
                           int topMargin, OrderListAdapter.ItemClickListener itemClickListener) {

        super(itemView);

        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mTopMargin = topMargin;
        this.mItemClickListener = itemClickListener;

        mOrderDate = itemView.findViewById(R.id.order_date);
        mOrderId = itemView.findViewById(R.id.order_id);
        mTotalPrice = itemView.findViewById(R.id.total_price);
        mDelivered = itemView.findViewById(R.id.delivered);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        try {
            Order order = (Order) data;
            // Reads as label, space, weekday, comma and space, then the formatted date, with both
            // parts derived from the same created value.
            AppUtils.setText(mOrderDate, mActivity.getResources().getString(R.string.order_date) + " " +
                    DateTimeFormatUtils.getDay(mActivity,order.getCreated()) +
                    ", " + DateTimeFormatUtils.formatDate(mActivity, order.getCreated()));
            AppUtils.setText(mOrderId, mActivity.getString(R.string.order_number_text) + ": " +
                    order.getId());
            AppUtils.setText(mTotalPrice, order.getTotalPrice() + " " +
                    mActivity.getResources().getString(R.string.euro_sign));

            // The listener is replaced on every bind, so a click always carries the position of
            // the latest bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    mItemClickListener.onItemClick(v, position);

                }
            });

            // Each branch pairs a status string with its own colour resource. Text colour is set
            // on every bind, so a recycled row never keeps the other state's colour.
            String strDelivered = "";
            if (order.isDelivered()) {
                strDelivered += mActivity.getResources().getString(R.string.delivered);
                mDelivered.setTextColor(mActivity.getResources().getColor(R.color.DarkSeaGreen));

            } else {
                strDelivered += mActivity.getResources().getString(R.string.not_delivered);
                mDelivered.setTextColor(mActivity.getResources().getColor(R.color.GooglePlusRed));
            }

            mDelivered.setText(strDelivered);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the margin and tag are applied even when a field failed to bind.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);

    }

    @Override
    public void onViewRecycled() {

    }
}
