/*
 * Binds a Content item as an image tile whose click is gated by a purchase check. The image is
 * loaded through AppUtils with a light placeholder. A tap on the container asks
 * PurchaseUtils.checkIfPurchased whether to continue, and the item click listener fires only when
 * the content is purchased or cannot be purchased. Recycling cancels any pending Picasso load into
 * the image view.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class ImageViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.t";

    private WSBaseActivity mActivity;
    private ImageView mImage;
    private View mContainer;
    private int mTopMargin;
    private boolean mHasTopMargin;
    ItemClickListener mItemClickListener;
    private ImageView mImageBackground;
    private TextView mTitle;
    private TextView mSubTitle;
    private LinearLayout mContentLayout;

    public ImageViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = onItemClickListener;

        mImage = itemView.findViewById(R.id.image);
        mContainer = itemView.findViewById(R.id.container_layout);
    }

    @Override
    public void onBindViewHolder(final Object o, final int position) {
        Content content = (Content) o;
        try {
            // Clearing the bitmap first keeps a reused tile from showing the previous item's image
            // while the new one loads.
            mImage.setImageBitmap(null);
            AppUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());
            mContainer.setOnClickListener(v -> {
                PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                    @Override
                    public void onNotPurchaseAble() {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v, position);
                        }
                    }

                    @Override
                    public void onNotPurchased() {
                    }

                    @Override
                    public void onPurchased() {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v, position);
                        }
                    }
                });
            });

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag is the Content itself rather than the holder, and it is set even if binding
        // threw.
        itemView.setTag(content);
    }

    @Override
    public void onViewRecycled() {
        try {
            // Cancelling stops a late Picasso result from landing on a view that has been reused
            // for another item.
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
