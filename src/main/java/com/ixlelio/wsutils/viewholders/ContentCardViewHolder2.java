/*
 * Binds a Content item into a reusable list card that shows a title, a subtitle and an optional
 * image loaded by Picasso. Tapping the card runs a purchase check, and the ItemClickListener hears
 * about the tap only when that check allows it. The constructor looks up the child views once, and
 * onBindViewHolder must then reset everything a previous item left behind, because the holder is
 * reused. At the end of binding, a runnable posted to the item view resizes the container to the
 * item's width and to a height taken from the title layout, which only works once layout has
 * measured those views.
 */
package com.ixlelio.wsutils.viewholders;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ContentCardViewHolder2 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.af";
    private TextView mTitle, mSubTitle;
    private LinearLayout mTitleLayout;
    private View mContentLayout;
    private View mContainer;
    public ImageView mImage;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;
    private int mTopMargin;

    /**
     * hasTopMargin and topMargin are stored only so they can be handed to
     * BaseListAdapter.setMargin on each bind. itemClickListener may be null, and the click
     * callbacks check for that.
     */
    public ContentCardViewHolder2(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;
        mTopMargin = topMargin;

        mImage = (ImageView) itemView.findViewById(R.id.image);
        mContentLayout = itemView.findViewById(R.id.content_layout);
        mTitle = (TextView) itemView.findViewById(R.id.content_title);
        mSubTitle = (TextView) itemView.findViewById(R.id.content_subtitle);
        mTitleLayout = (LinearLayout) itemView.findViewById(R.id.title_layout);
        mContainer = itemView.findViewById(R.id.container_layout);
    }


    @Override
    public void onBindViewHolder(final Object item, final int position) {

        try {
            final Content content = (Content) item;
            // Clears the bitmap left by a previous item so its picture is not shown while the new
            // image loads.
            mImage.setImageBitmap(null);
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            // An image counts as present only when its URL is non-null and non-empty. In that case
            // the title sits at the top start beside it; otherwise the image is hidden and the
            // title is centred.
            if (content.getImage() != null && !content.getImage().equals("")) {

                mTitleLayout.setGravity(Gravity.START | Gravity.TOP);
                // Visibility is decided only when Picasso reports back: success shows the image
                // and failure hides it. Until then the view keeps whatever visibility the previous
                // bind left.
                Picasso.get().load(content.getImage()).into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (mImage != null)
                            mImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (mImage != null)
                            mImage.setVisibility(View.GONE);
                    }
                });
            } else {
                mImage.setVisibility(View.GONE);
                mTitleLayout.setGravity(Gravity.CENTER);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The tap reaches the listener only when the content is purchased or cannot be
                    // purchased at all. An unpurchased item swallows the tap, and the position
                    // passed on is the one captured at bind time.
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            if (mItemClickListener != null)
                                mItemClickListener.onItemClick(itemView, position);
                        }

                        @Override
                        public void onNotPurchased() {
                        }

                        @Override
                        public void onNotPurchaseAble() {
                            if (mItemClickListener != null)
                                mItemClickListener.onItemClick(itemView, position);
                        }
                    });
                }
            });


            // Posting defers the work until after the next layout pass, so getWidth and getHeight
            // return measured sizes instead of zero.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
                    layoutParams.width = itemView.getWidth();
                    // With an image, the container matches only the title layout's height; without
                    // one, the image view's height is added to it.
                    if (content.getImage() != null && !content.getImage().isEmpty()) {
                        layoutParams.height = mTitleLayout.getHeight();
                    } else {
                        layoutParams.height = mTitleLayout.getHeight() + mImage.getHeight();
                    }

                    mContainer.setLayoutParams(layoutParams);
                }
            });



        } catch (Exception e) {
            // Any failure while binding, such as a ClassCastException from an item that is not a
            // Content, is only logged. The margin and tag below are still applied.
            Log.e(TAG, e.toString());
        }

        // Margin
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        // Stores the holder on its own view so that code holding only the view can get the holder
        // back.
        itemView.setTag(this);
    }


    @Override
    public void onViewRecycled() {

    }
}
