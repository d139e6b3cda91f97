/*
 * Shows one queued upload as a thumbnail with a retry icon, a progress bar and an uploaded
 * overlay. The thumbnail is loaded by Picasso into a Target held as a field. A retry tap with
 * network access swaps the icon for the progress bar and reports ACTION_PIC to the adapter
 * listener. Without network access it only shows a toast. Each bind resets the icon and progress
 * state, then dims and reveals the overlay when the upload's state is SUCCESS.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.UploadQueueAdapter;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class UploadViewHolder extends BaseViewHolder {
    private static final String TAG = "bi";
    private ImageView mImage;
    private ImageView mIcon;
    private ImageView mIconUploaded;
    private View mUploadedLayout;
    private GNTProgressBar mProgressbar;
    private DefaultSettings mSettings;
    private AppCompatActivity mActivity;
    private boolean mHasTopMargin;
    private UploadQueueAdapter.UploadItemClickListener mOnItemClickListener;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the bitmap arrives. Reusing one target per holder also makes each
     * new load replace this holder's previous request.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                try {
                    mImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Failure and preparation leave mImage unchanged, so it keeps whatever bitmap it already
        // had.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public UploadViewHolder(View itemView, AppCompatActivity activity, boolean hasTopMargin, UploadQueueAdapter.UploadItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = onItemClickListener;
        mUploadedLayout = itemView.findViewById(R.id.content_layout);
        mImage = itemView.findViewById(R.id.image);
        mIcon = itemView.findViewById(R.id.icon_reload);
        mProgressbar = itemView.findViewById(R.id.progress_bar);
        mIconUploaded = itemView.findViewById(R.id.icon_uploaded);
    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    public void onBindViewHolder(Object o, int position) {
        try {
            UploadData uploadData = (UploadData) o;

            Picasso.get().load(uploadData.getMedia()).into(mTarget);

            ThemeUtils.setProminentIconColor(mIcon, R.drawable.icon_sync);
            // Resets the icon to enabled and visible and hides the progress bar, undoing a tap
            // from an earlier bind on this recycled holder.
            mIcon.setEnabled(true);
            mProgressbar.setVisibility(View.INVISIBLE);
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setOnClickListener(v -> {
                // The network is checked before any state changes, so an offline tap leaves the
                // icon enabled and only shows the toast.
                if (AppUtils.isNetworkAvailable(mActivity)) {
                    // Disabled so repeated taps cannot fire while a retry is running, and only the
                    // next bind enables it again.
                    mIcon.setEnabled(false);
                    mProgressbar.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.INVISIBLE);

                    // The listener is optional, but the icon still switches to the progress bar
                    // without one.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onActionClick(itemView, UploadQueueAdapter.ACTION_PIC, position);
                    }
                } else {
                    ToastUtils.showToast(mActivity, R.string.no_connected);
                }
            });

            // For SUCCESS the overlay takes the theme background color at alpha 0.2, shows the
            // uploaded icon and runs the reveal animation. Any other state gets a transparent,
            // fully opaque overlay with no animation.
            if (uploadData.getState() == UploadData.SUCCESS) {
                mUploadedLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(mActivity));
                mUploadedLayout.setAlpha(0.2f);
                mIconUploaded.setVisibility(View.VISIBLE);
                AnimationUtils2.enterReveal(mUploadedLayout, AnimationUtils2.ANIM_DEFAULT);
            } else {
                mUploadedLayout.setBackgroundColor(Color.TRANSPARENT);
                mUploadedLayout.setAlpha(1f);
                mIconUploaded.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the try block, so the margin is applied even when binding threw.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        // Tags the view with this holder rather than the UploadData.
        itemView.setTag(this);
    }
}
