/*
 * Shows a Content item's image as a rounded tile. Each bind loads the image through AppUtils with
 * a light placeholder and sends row clicks to the listener with the position. It picks a dark or
 * light rounded-corner background from the configured text and icon color. It then loads the same
 * image again through a Picasso Target, which puts a rounded copy of the bitmap into the same
 * view.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ContentImageViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.aa";

    private DefaultSettings mSettings;

    private ContentAdapter.ItemClickListener mOnItemClickListener;
    private WSBaseActivity mActivity;

    private ImageView mImageOverlay;

    /**
     * This field keeps a strong reference to the Target. Picasso holds targets only weakly, so
     * without it the anonymous Target could be collected before the bitmap arrives.
     */
    private Target mTarget;

    public ContentImageViewHolder(View itemView, WSBaseActivity mActivity, ContentAdapter.ItemClickListener onItemClickListener) {
        super(itemView);
        this.mOnItemClickListener = onItemClickListener;
        this.mActivity = mActivity;

        mSettings = DefaultSettings.getInstance();

        mImageOverlay = itemView.findViewById(R.id.camera_list_item_image);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object data, int position) {

        // The cast is outside the try, so a non-Content item throws before anything is bound.
        final Content content = (Content) data;

        try {
            AppUtils.loadImageWithLightPlaceholder(mActivity, mImageOverlay, content.getImage());

            itemView.setOnClickListener(v -> {
                if (null != mOnItemClickListener)
                    mOnItemClickListener.onItemClick(v, position);
            });

            if (mSettings != null) {
                // Only exactly Color.WHITE selects the light background. Any other color value,
                // including near-white, selects the dark one.
                if (mSettings.getSettings().getStyle().getColors().getText_icons_color() != Color.WHITE) {
                    mImageOverlay.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.round_corners_dark, null));
                } else {
                    mImageOverlay.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.round_corners_light, null));
                }
            }

            // On success the rounded bitmap replaces what the earlier AppUtils load put in the
            // view. The failure and prepare callbacks do nothing, so in those cases the view is
            // left to that earlier load.
            Picasso.get().load(content.getImage()).into(mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    // A smallest width of 720 or more gives a radius of 100, and anything smaller
                    // gives 120. For example, 600 gives 120.
                    int roundSize = AppUtils.getSmallestWidth(mActivity) >= 720 ? 100 : 120;

                    mImageOverlay.setImageBitmap(AppUtils.roundCornerImage(bitmap, roundSize));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
