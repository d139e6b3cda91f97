/*
 * Binds one Content item into a card with a title, a subtitle, a rounded foreground image and a
 * blurred copy of the same image as the background. Once the blurred copy arrives, a deferred step
 * stretches the background and the container to the item's measured size. Taps go through
 * PurchaseUtils.checkIfPurchased and reach the ItemClickListener only when the item is purchased
 * or not purchasable. Whether the container or the whole item takes the tap depends on whether the
 * item has an image.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ContentCardViewHolder3 extends BaseViewHolder
{
    private final static String TAG = "w";

    /**
     * Context for the image loads, the blur transformation, the purchase check and the margin
     * helper.
     */
    private WSBaseActivity mActivity;

    private ItemClickListener mItemClickListener;

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImage;
    private ImageView mImageBackground;
    private View mContainer;

    /**
     * Passed with the position to BaseListAdapter.setMargin at the end of each bind.
     */
    private boolean mHasTopMargin;
    private int mTopMargin;

    public ContentCardViewHolder3(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener itemClickListener)
    {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = itemClickListener;

        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mImage = itemView.findViewById(R.id.image);
        mImageBackground = itemView.findViewById(R.id.image_background);
        mContainer = itemView.findViewById(R.id.container_layout);
    }

    @Override
    public void onBindViewHolder(Object o, final int position)
    {
        // The cast sits outside the try, so an item that is not a Content throws out of the method
        // before any view is touched.
        final Content content = (Content)o;

        try
        {
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            // The background copy is requested only after the foreground load succeeds. If the
            // foreground fails, the background view is cleared.
            AppUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage(), new RoundedCornersTransformation(50, 0), new Callback() {
                @Override
                public void onSuccess() {
                    // Loads the same image path a second time, blurred with radius 10 and
                    // downsampling 5.
                    Picasso mPicasso = Picasso.get();
                    mPicasso.load(content.getImage())
                            .transform(new BlurTransformation(mActivity, 10, 5))
                            .into(mImageBackground, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Posting defers the size read to a later turn of the main
                                    // thread's queue, by which time the item has normally been
                                    // laid out and its width and height are no longer zero.
                                    itemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stretch the background image and the container to the item's size
                                            try {
                                                // The cast requires a RelativeLayout parent. If it
                                                // fails, the catch prints the trace and both views
                                                // keep their previous sizes.
                                                RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams)mImageBackground.getLayoutParams();
                                                ivParams.width = itemView.getWidth();
                                                ivParams.height = itemView.getHeight();

                                                mImageBackground.setLayoutParams(ivParams);

                                                // The same variable is reused for the container,
                                                // which receives the same width and height as the
                                                // background.
                                                ivParams = (RelativeLayout.LayoutParams)mContainer.getLayoutParams();
                                                ivParams.width = itemView.getWidth();
                                                ivParams.height = itemView.getHeight();

                                                mContainer.setLayoutParams(ivParams);
                                            }
                                            catch (Exception p_e)
                                            {
                                                p_e.printStackTrace();
                                            }
                                        }
                                    });

                                }

                                // A failed blurred load does nothing, so the stretch step is
                                // skipped and the background keeps whatever it showed before.
                                @Override
                                public void onError(Exception p_e) {

                                }
                            });
                }

                @Override
                public void onError(Exception p_e) {
                    mImageBackground.setImageDrawable(null);
                }
            });

            // Each branch also resets the listener on the other view, because a reused holder may
            // still carry the listener from an item bound in the other branch. A null image path
            // throws here and the catch skips the listeners and the margin.
            if (!content.getImage().isEmpty())
            {
                itemView.setOnClickListener(null);
                mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View p_view) {
                        // The false flag and the position are captured at bind time. The tap is
                        // forwarded only from onNotPurchaseAble and onPurchased.
                        PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                            @Override
                            public void onNotPurchaseAble() {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onItemClick(p_view, position);
                                }
                            }

                            @Override
                            public void onPurchased() {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onItemClick(p_view, position);
                                }
                            }

                            // When the item is not purchased, the tap ends here without reaching
                            // the listener.
                            @Override
                            public void onNotPurchased() {

                            }
                        });
                    }
                });
            }
            else
            {
                // Clearing the listener leaves the container clickable, so setClickable(false) is
                // needed to let taps fall through to itemView.
                mContainer.setOnClickListener(null);
                mContainer.setClickable(false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View p_view) {
                        PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                            @Override
                            public void onNotPurchaseAble() {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onItemClick(p_view, position);
                                }
                            }

                            @Override
                            public void onPurchased() {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onItemClick(p_view, position);
                                }
                            }

                            @Override
                            public void onNotPurchased() {

                            }
                        });
                    }
                });
            }

            // Inside the try, so any earlier exception also skips the margin.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        }
        catch (Exception p_e)
        {
            p_e.printStackTrace();
        }

        // Outside the try, so the Content becomes the tag even when binding failed partway.
        itemView.setTag(content);
    }

    /**
     * Nothing is released on recycle; the next bind overwrites the texts, images and listeners.
     */
    @Override
    public void onViewRecycled()
    {

    }
}
