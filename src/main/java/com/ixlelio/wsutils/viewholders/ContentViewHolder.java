/*
 * Binds a Content item into a plain list row with a title, a subtitle and an optional
 * rounded-corner image loaded through AppUtils with a light placeholder. Tapping the row runs a
 * purchase check and forwards the tap to the ItemClickListener only when the item is purchased or
 * not purchasable. Binding errors are printed and skipped, but the margin and the view tag are set
 * after the try block on every bind.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ContentViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.ae";
    public TextView mTitle, mSubTitle;
    public ImageView mImage;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;
    private int mTopMargin;

    /**
     * The margin flag and value are kept only for the setMargin call made on each bind. Views are
     * looked up once here and reused for every item bound to this holder.
     */
    public ContentViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;
        mTopMargin = topMargin;

        mTitle = (TextView) itemView.findViewById(R.id.content_title);
        mSubTitle = (TextView) itemView.findViewById(R.id.content_subtitle);
        mImage = (ImageView) itemView.findViewById(R.id.image);
    }


    @Override
    public void onBindViewHolder(final Object item, final int position) {

        try {
            final Content content = (Content) item;

            // Uses the wasabeef constructor arguments radius and margin, giving corners of radius
            // 50 with no margin around the image.
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(50, 0);

            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            // A null or empty URL hides the image. Otherwise the image is made visible before
            // loading, which undoes a GONE left by an earlier item in this reused holder.
            if (content.getImage() != null && !content.getImage().equals("")) {
                mImage.setVisibility(View.VISIBLE);
                AppUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage(), (Transformation) transformation);
            } else {
                mImage.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // onNotPurchased is empty, so an unpurchased item ignores the tap. The
                    // listener receives the clicked view and the position captured at bind time.
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mItemClickListener.onItemClick(view, position);
                        }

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
            // Failures, including a cast error from an item that is not a Content, are printed,
            // and binding continues with the margin below.
            e.printStackTrace();
        }

        // Margin
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        itemView.setTag(this);
    }


    @Override
    public void onViewRecycled() {

    }
}
