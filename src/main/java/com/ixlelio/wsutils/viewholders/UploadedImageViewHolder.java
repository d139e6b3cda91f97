/*
 * Shows one uploaded video as a thumbnail row with a reload icon, a video indicator and a checked
 * mark for finished uploads. Picasso fetches the thumbnail into the mTarget field, which paints
 * the bitmap into the image view. Each bind resets the icon and progress bar and installs a retry
 * handler that forwards ACTION_VID to the listener when online. When the item's state is SUCCESS,
 * the bind also dims the content and plays a reveal animation. Margin and tag are applied last.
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

public class UploadedImageViewHolder extends BaseViewHolder {
    
    @SuppressWarnings("unused")
    private static final String TAG = UploadedImageViewHolder.class.getName();

    private boolean mHasTopMargin;
    private DefaultSettings mSettings;
    private UploadQueueAdapter.UploadItemClickListener mOnItemClickListener;
    private AppCompatActivity mActivity;
    //Views
    private View mUploadedLayout;
    private ImageView mImage;
    private ImageView mIcon;
    private ImageView mIndicator;
    private ImageView mIconUploaded;
    private GNTProgressBar mProgressbar;

    public UploadedImageViewHolder(View itemView, AppCompatActivity activity, boolean hasTopMargin,
                                   UploadQueueAdapter.UploadItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = onItemClickListener;

        mUploadedLayout = itemView.findViewById(R.id.content_layout);
        mImage = (ImageView) itemView.findViewById(R.id.thumbnail);
        mIcon = (ImageView) itemView.findViewById(R.id.icon_reload);
        mIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);
        mProgressbar = (GNTProgressBar) itemView.findViewById(R.id.progress_bar);
        mIconUploaded = (ImageView) itemView.findViewById(R.id.icon_uploaded);


    }

    /**
     * Method {@link #mTarget} untuk load bitmap supaya mendapatkan bitmap
     */
    private Target mTarget = new Target() {
        // Picasso keeps only a weak reference to a Target, so this one lives in a field for the
        // holder's lifetime. A null bitmap leaves the image view as it was.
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

        // Does nothing, so after a failed load the reused view keeps whatever bitmap it last
        // showed.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final UploadData item = (UploadData) object;
            // Loads asynchronously; the bitmap arrives later through mTarget.onBitmapLoaded,
            // possibly after the rest of the bind has run.
            Picasso.get().load(item.getThumbnail()).into(mTarget);
            ThemeUtils.setProminentIconColor(mIconUploaded, R.drawable.icon_checked);
            ThemeUtils.setProminentIconColor(mIcon, R.drawable.icon_sync);

            // Reset on every bind because a reused holder may still show the progress state from
            // an earlier tap.
            mIcon.setEnabled(true);
            mProgressbar.setVisibility(View.INVISIBLE);
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setOnClickListener(v -> {
                boolean isOnline = AppUtils.isNetworkAvailable(mActivity);
                // Online taps disable and hide the icon and show the progress bar so the row can't
                // send a second retry, then report ACTION_VID with the bind-time position. Offline
                // taps only show a toast.
                if (isOnline) {
                    mIcon.setEnabled(false);
                    mProgressbar.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.INVISIBLE);

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onActionClick(itemView, UploadQueueAdapter.ACTION_VID, position);
                    }
                } else {
                    ToastUtils.showToast(mActivity, R.string.no_connected);
                }
            });
            ThemeUtils.setIconColor(mIndicator, R.drawable.icon_video, Color.WHITE);

            // Both branches set background, alpha and the checked icon, so a reused holder never
            // keeps the faded look of a previously bound finished upload. A SUCCESS item fades to
            // 20% opacity over the theme background and replays the reveal animation on each bind.
            if (item.getState() == UploadData.SUCCESS){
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
        // Runs even when the bind above throws, since it sits outside the try block.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
