/*
 * Binds an App to a square grid cell showing its name and image, with the cell size taken from the
 * screen width and the column count. Taps go straight to the adapter's listener without a network
 * check. A successful image load switches the image to CENTER_INSIDE through setMatrix.
 * onViewRecycled returns it to MATRIX with an identity matrix before the holder is reused.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.AppListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.App;
import com.squareup.picasso.Callback;

public class AppGridViewHolder extends BaseViewHolder {
    private AppListAdapter.OnAppClickListener mItemClickListener;
    private ImageView mAppImage;
    private TextView mAppTitle;

    private int mWidth;
    private int mHeight;

    private static final String TAG = "h";
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;

    public AppGridViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, AppListAdapter.OnAppClickListener itemClickListener, int columns) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // columns must be nonzero because this is integer division: 1080 pixels over 3 columns
        // gives 360, any remainder is dropped, and the height equals the width.
        mWidth = displaymetrics.widthPixels / columns;
        mHeight = mWidth;

        mAppImage = itemView.findViewById(R.id.app_image);
        mAppTitle = itemView.findViewById(R.id.app_title);
    }

    @Override
    public void onViewRecycled() {
        mAppImage.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix m = mAppImage.getImageMatrix();
        m.reset();
        mAppImage.setImageMatrix(m);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        final App app = (App) object;

        try {

            AppUtils.setText(mAppTitle, app.getDisplay_name());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mItemClickListener != null) mItemClickListener.onItemClick(itemView, app);

                }
            });

            // Uses the helper overload that takes no target size.
            AppUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppimage(), new Callback() {
                @Override
                public void onSuccess() {
                    setMatrix();
                }

                @Override
                public void onError(Exception e) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applied after the try, so every bound cell gets the shared margin even when binding
        // fails.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }

    private void setMatrix() {
        // CENTER_INSIDE fits the whole image in the cell, keeping its aspect ratio, and never
        // scales it up.
        mAppImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Matrix m = mAppImage.getImageMatrix();
        mAppImage.setImageMatrix(m);
    }
}
