/*
 * Binds a shopping cart Item to an order row showing its amount, title, total price with a euro
 * sign, image, and two buttons with a darkened background. Tapping the amount area reports
 * ACTION_ORDER_SIZE at once. The delete button first opens a yes/no dialog, and only the yes
 * button reports ACTION_DELETE. This listener takes its arguments in the order view, position,
 * action.
 */
package com.ixlelio.wsutils.viewholders;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Item;
import com.squareup.picasso.Picasso;

public class OrderViewHolder2 extends BaseViewHolder {

    private static final String TAG = "bc";
    private TextView mOrderSize;
    private ImageView mOrderImage;
    private TextView mOrderTitle;
    private TextView mOrderPrice;
    private WSBaseActivity mActivity;
    private RelativeLayout mAmountLayout;

    private Button mDeleteButton;
    private boolean mHasTopMargin;
    /**
     * Top margin in dp, passed to BaseListAdapter.setMargin along with mHasTopMargin.
     */
    private int mTopMargin;
    private OrderListAdapter.ItemClickListener mOnItemClickListener;
    private String mAmount;

    public OrderViewHolder2(View rootView, WSBaseActivity activity, boolean topMargin,
                            int topMarginDp, OrderListAdapter.ItemClickListener onItemClickListener,
                            String amount) {
        super(rootView);
        this.mActivity = activity;
        this.mHasTopMargin = topMargin;
        this.mTopMargin = topMarginDp;
        this.mOnItemClickListener = onItemClickListener;
        this.mAmount = amount;
        mOrderSize = rootView.findViewById(R.id.order_size);
        mOrderImage = rootView.findViewById(R.id.order_image);
        mOrderTitle = rootView.findViewById(R.id.order_title);
        mOrderPrice = rootView.findViewById(R.id.order_price);
        mAmountLayout = rootView.findViewById(R.id.amount_layout);
        mDeleteButton = rootView.findViewById(R.id.button_delete_item);
    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    public void onBindViewHolder(Object item, int position) {

        final Item orderItem = (Item) item;
        // Errors while filling the views are printed, but the margin and tag below still run
        // because they sit outside the try.
        try {
            mOrderSize.setText(String.valueOf(orderItem.getAmount()));
            AppUtils.setText(mOrderTitle, orderItem.getTitle());
            AppUtils.setText(mOrderPrice, orderItem.getTotalPrice() + " " + mActivity.getResources().getString(R.string.euro_sign) );
            // An empty image URL skips the Picasso load.
            if (!orderItem.getImageUrl().isEmpty()) {
                Picasso.get().load(orderItem.getImageUrl()).into(mOrderImage, null);
            }
            // The button background is tinted by multiplying it with BlackTransparent; each button
            // gets its own call to getDrawable.
            Drawable hightlightsCloseButtonBackground = mActivity.getResources()
                    .getDrawable(R.drawable.button_background_dark);
            hightlightsCloseButtonBackground.setColorFilter(mActivity.getResources().
                    getColor(R.color.BlackTransparent), PorterDuff.Mode.MULTIPLY);
            mAmountLayout.setBackground(hightlightsCloseButtonBackground);

            // action 1: change the amount
            mAmountLayout.setOnClickListener(view -> {
                // Called without a null check, so the holder needs a non-null listener.
                mOnItemClickListener.onActionClick(view, position, OrderListAdapter.ACTION_ORDER_SIZE);
            });

            Drawable hightlightsCloseButtonBackground2 = mActivity.getResources()
                    .getDrawable(R.drawable.button_background_dark);
            hightlightsCloseButtonBackground2.setColorFilter(mActivity.getResources().
                    getColor(R.color.BlackTransparent), PorterDuff.Mode.MULTIPLY);
            mDeleteButton.setBackground(hightlightsCloseButtonBackground2);
            mDeleteButton.setOnClickListener(view ->  {
                createDialog(view, position, orderItem);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position,
                mTopMargin, 1);
        // Tags the row with the bound Item rather than the holder.
        itemView.setTag(orderItem);
    }

    /**
     * Builds the confirmation text from the item's title and amount, with yes as the left button
     * and no as the right one.
     */
    private void createDialog(View view, int position, Item orderItem) {
        Resources resources = mActivity.getResources();
        String leftButtonText = resources.getString(R.string.yes);
        String rightButtonText = resources.getString(R.string.no);
        String dialogMessage = resources.getString(R.string.delete_shopping_cart_item, orderItem.getTitle(), orderItem.getAmount());
        DialogFactory.createYesNoDialog(mActivity, leftButtonText, rightButtonText, dialogMessage, new DialogFactory.DialogClickListener() {
            @Override
            public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                // Dismisses the dialog before reporting, so the listener acts after it has closed;
                // the view and position captured at bind time are passed on.
                dialog.dismiss();
                // action 0: delete the item
                mOnItemClickListener.onActionClick(view, position, OrderListAdapter.ACTION_DELETE);
            }

            @Override
            public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }
}
