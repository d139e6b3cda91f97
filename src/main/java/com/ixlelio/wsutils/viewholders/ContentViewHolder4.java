/*
 * Binds a Content item as an image tile with its title over a blurred copy of its picture. The
 * picture is requested three times from Picasso: rounded into the foreground, square-resized into
 * the background, and blurred into the same background view. When the blur succeeds, the overlay
 * gets a translucent dark colour, and the row is made visible whether or not the blur succeeds. A
 * tap goes through PurchaseUtils.checkIfPurchased and reaches onItemClick with the bound position
 * only for purchased or non-purchasable content.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.billing.PurchaseUtils.PurchaseCallback;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public final class ContentViewHolder4 extends BaseViewHolder {

    /**
     * The log tag is the class name of android.app.Activity, not of this holder.
     */
    private static final String TAG = Activity.class.getName();
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;
    private ImageView mImage;
    private ImageView mBackgroundImage;
    private int mTopMargin;
    private TextView mTitle;
    private TextView mSubTitle;
    private RelativeLayout mBackground;

    public ContentViewHolder4(View rootView, WSBaseActivity activity, boolean hasTopMargin, int topMargin,
                              ItemClickListener clickListener) {
        super(rootView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = clickListener;
        mTopMargin = topMargin;
        mImage = rootView.findViewById(R.id.image);
        mBackgroundImage = rootView.findViewById(R.id.background_image);
        mBackground = rootView.findViewById(R.id.over_layout);
        mTitle = rootView.findViewById(R.id.content_title);
    }

    @Override
    public void onBindViewHolder(Object obj, final int position) {
        final Content content = (Content) obj;

        // Clearing both images first keeps a recycled tile from showing its previous picture while
        // the new loads are pending.
        mImage.setImageBitmap(null);
        mBackgroundImage.setImageBitmap(null);

        // Only a NullPointerException is caught here, so the image loading below still runs when
        // the title cannot be set.
        try {
            mTitle.setText(content.getTitle());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // The dimension resource is converted to pixels and truncated to an int, then used as both
        // width and height of the background load.
        int size = (int) mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
        try {

            // Corner radius 50 with margin 0.
            RoundedCornersTransformation roundTransformation = new RoundedCornersTransformation(50, 0);

            Picasso.get().load(content.getImage())
                    .transform(roundTransformation).into(mImage, null);

            // Both this load and the blurred load below target mBackgroundImage, and the blurred
            // request is issued last.
            Picasso.get().load(content.getImage())
                    .resize(size, size)
                    .into(mBackgroundImage, null);

            // BlurTransformation takes radius 20 and sampling 10.
            Picasso.get().load(content.getImage())
                    .transform(new BlurTransformation(mActivity, 20, 10))
                    .into(mBackgroundImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The row is made visible in both outcomes, so a tile hidden elsewhere
                            // reappears once the blurred load ends.
                            itemView.setVisibility(View.VISIBLE);
                            // The dark overlay and its alpha are applied only after a successful
                            // blur, leaving a failed tile without the tint.
                            mBackground.setBackgroundColor(ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent44, null));
                            mBackground.setAlpha(0.941176470588235f);
                        }

                        @Override
                        public void onError(Exception e) {
                            itemView.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        // Margins use the extra top margin given at construction.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is what gets reported.
                PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onItemClick(itemView, position);
                    }

                    @Override
                    public void onNotPurchased() {

                    }

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onItemClick(itemView, position);
                    }
                });
            }
        });

        // The tag is the holder itself.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
