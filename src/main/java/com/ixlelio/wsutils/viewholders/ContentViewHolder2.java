/*
 * Binds a Content item into a list row with title, subtitle and image, and gates row clicks
 * through PurchaseUtils.checkIfPurchased. The adapter's listener gets the view and bound position
 * only when the item is purchased or not purchasable; a not-purchased result drops the click. A
 * wrong item type throws at the cast before the try, while other bind errors are only printed, and
 * margin and tag are still applied.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.OrderListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;

public class ContentViewHolder2 extends BaseViewHolder {
    private static final String TAG = "ba";

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImage;

    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private OrderListAdapter.ItemClickListener mItemClickListener;


    /**
     * topMargin and hasTopMargin are only stored here and handed to BaseListAdapter.setMargin on
     * each bind.
     */
    public ContentViewHolder2(View itemView, WSBaseActivity fragmentActivity, boolean hasTopMargin, int topMargin, OrderListAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        mActivity = fragmentActivity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;
        mTopMargin = topMargin;

        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mImage = itemView.findViewById(R.id.image);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;
        try {
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            // The image goes through AppUtils with the activity as context, using the light
            // placeholder variant.
            AppUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The purchase check runs on every tap rather than at bind time, so it
                    // reflects the state when the user taps; the position is the one captured at
                    // this bind.
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mItemClickListener.onItemClick(view, position);
                        }

                        // A not-purchased item ends here with no call to the listener.
                        @Override
                        public void onNotPurchased() {
                        }

                        @Override
                        public void onNotPurchaseAble() {
                            mItemClickListener.onItemClick(view, position);
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the setMargin overload that takes the explicit top margin given to the constructor.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        // The tag is the Content item itself, while AppViewHolder and ProductViewHolder tag the
        // holder.
        itemView.setTag(content);
    }
}
