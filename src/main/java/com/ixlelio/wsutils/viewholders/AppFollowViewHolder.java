/*
 * Binds an App to a followable row: title, subtitle, a follow icon whose label shows only while
 * the app is not followed, and an image sized from the screen width. A tap reports the follow
 * action, with the bound position, to the adapter's listener rather than passing the App itself,
 * so the state change is left to the listener. A successful image load shifts the picture up
 * through setMatrix. onViewRecycled resets the matrix so the shifts do not stack on a reused
 * holder.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters.FollowListAdapter;
import com.ixlelio.wsutils.objects.App;
import com.squareup.picasso.Callback;

public class AppFollowViewHolder extends BaseViewHolder {
    private FollowListAdapter.OnFollowClickListener mItemClickListener;
    private ImageView mAppImage;
    private TextView mAppTitle;
    private TextView mAppSubTitle;
    private View mItemBackground;

    private ImageView mLikeButton;

    private static final String TAG = "com.ixlelio.wsutils.a.b.d";
    private Activity mActivity;
    private boolean mHasTopMargin;
    private int mWidth;
    private int mHeight;

    private View mFollowButton;
    private ImageView mFollowIcon;
    private TextView mFollowText;

    public AppFollowViewHolder(View itemView, Activity activity, boolean hasTopMargin, FollowListAdapter.OnFollowClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        mAppImage = itemView.findViewById(R.id.app_image);
        mAppTitle = itemView.findViewById(R.id.app_title);
        mAppSubTitle = itemView.findViewById(R.id.app_sub_title);
        mItemBackground = itemView.findViewById(R.id.app_list_background);
        mFollowButton = itemView.findViewById(R.id.follow_button);
        mFollowIcon = itemView.findViewById(R.id.follow_icon);
        mFollowText = itemView.findViewById(R.id.follow_text);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        // Image height is the width divided by 1.2, truncated to int; a 1080-pixel screen gives
        // 900.
        mHeight = (int) (mWidth / 1.2);
    }

    @Override
    public void onViewRecycled() {
        // The identity reset clears the translation from setMatrix, since each successful load
        // adds another -100 on top of the current matrix.
        mAppImage.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix m = mAppImage.getImageMatrix();
        m.reset();
        mAppImage.setImageMatrix(m);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final App app = (App) object;

        try {

            AppUtils.setText(mAppTitle, app.getDisplay_name());
            AppUtils.setText(mAppSubTitle, app.getDisplay_subtitle());


            // Both branches set the icon from the same follow state; they differ only in whether
            // the follow label is visible.
            if (app.isFollowing()) {

                int drawable = app.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow;
                mFollowIcon.setImageResource(drawable);
                // Followed apps show only the following icon, and the label is removed from
                // layout.
                mFollowText.setVisibility(View.GONE);

            } else {

                int drawable = app.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow;
                mFollowIcon.setImageResource(drawable);
                mFollowText.setVisibility(View.VISIBLE);

            }

            // The image is requested at screen width by the height computed in the constructor;
            // nothing happens on failure.
            AppUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppimage(), mWidth, mHeight, new Callback() {

                @Override
                public void onSuccess() {
                    setMatrix();

                }

                @Override
                public void onError(Exception e) {

                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends the action constant and the position captured at this bind, not the
                    // App, so the listener must find the item in its own list.
                    if (mItemClickListener != null) mItemClickListener.onActionClick(itemView, WsConstants.ACTION_FOLLOW, position);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the plain Activity passed in, so this holder works without a WSBaseActivity.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }

    // Shifts the loaded image up by 100 pixels
    private void setMatrix() {
        // Switching to MATRIX first makes the view draw with the matrix it is given; the
        // translation is then added to whatever the current image matrix holds.
        mAppImage.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix m = mAppImage.getImageMatrix();
        m.postTranslate(0, -100);
        mAppImage.setImageMatrix(m);
    }
}
