/*
 * Binds a Content item into a row showing its title, subtitle and image, and sends a tap through a
 * purchase check before passing it to the adapter's click listener. The listener is called only
 * when the check reports the item as purchased or as not purchasable. When the item is not
 * purchased, the tap does nothing. The margin and the view tag are set after the try block, so
 * they are applied even when text or image binding throws.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;

public class ContentViewHolder3 extends BaseViewHolder {
    private static final String TAG = "bg";
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * Raw margin value that is passed to BaseListAdapter.setMargin together with mHasTopMargin and
     * the bound position.
     */
    private int mTopMargin;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubTitle;
    private ContentAdapter.ItemClickListener mItemClickListener;

    public ContentViewHolder3(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ContentAdapter.ItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;
        mTopMargin = topMargin;

        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mImage = itemView.findViewById(R.id.image);
    }

    @Override
    public void onBindViewHolder(Object o, int position) {
        // This cast runs before the try block, so an object that is not a Content throws
        // ClassCastException out to the caller instead of being printed.
        final Content content = (Content) o;
        try {
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            AppUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());

            // The listener is replaced on every bind, so the content and position it captures are
            // the ones from this bind, not from an earlier item that used this recycled holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mItemClickListener.onItemClick(v, position);
                        }

                        @Override
                        public void onNotPurchaseAble() {
                            mItemClickListener.onItemClick(v, position);
                        }

                        // No click is forwarded here, so the adapter listener never sees taps on
                        // items that are not purchased.
                        @Override
                        public void onNotPurchased() {

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the try block, so spacing stays correct even if setting the text or loading
        // the image threw.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        // The tag holds the Content itself, while the other holders in this package tag the view
        // with the holder.
        itemView.setTag(content);
    }

    @Override
    public void onViewRecycled() {
    }
}
