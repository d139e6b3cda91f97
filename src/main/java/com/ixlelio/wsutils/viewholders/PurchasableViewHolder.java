/*
 * Binds a Content item as an image tile that opens only after a purchase check. The image is
 * loaded with Picasso and shown or hidden according to the load's outcome. The list margin is then
 * applied. A tap on the container runs PurchaseUtils.checkIfPurchased and forwards the click only
 * when the content is purchased or cannot be purchased. Image errors are caught and logged under
 * TAG on their own, so a failed load does not stop the margin and click setup.
 */
package com.ixlelio.wsutils.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PurchasableViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.v";

    private WSBaseActivity mActivity;
    private ImageView mImage;
    private View mContainer;
    private int mTopMargin;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;

    public PurchasableViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = onItemClickListener;
        mTopMargin = topMargin;

        mImage = itemView.findViewById(R.id.image);
        mContainer = itemView.findViewById(R.id.container_layout);
    }

    @Override
    public void onBindViewHolder(final Object o, int position) {
        try {
            Content content = (Content) o;

            // Clearing the bitmap stops a reused tile from showing the previous item's image.
            mImage.setImageBitmap(null);
            try {
                // Null and empty image strings both skip the load and hide the view.
                if (content.getImage() != null && !content.getImage().equals("")) {
                    Picasso.get().load(content.getImage()).into(mImage, new Callback() {

                        @Override
                        public void onSuccess() {
                            // Visibility is set only in these callbacks, so a view hidden by an
                            // earlier bind stays hidden until this load succeeds.
                            if (mImage != null) {
                                mImage.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (mImage != null) {
                                mImage.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    mImage.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

            mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onNotPurchaseAble() {
                            if (mItemClickListener != null) {
                                // Reports itemView rather than the clicked container, with the
                                // position this bind received.
                                mItemClickListener.onItemClick(itemView, position);
                            }
                        }

                        @Override
                        public void onNotPurchased() {

                        }

                        @Override
                        public void onPurchased() {
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(itemView, position);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag is set outside the try, so it is stored even if binding failed.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
    }
}
