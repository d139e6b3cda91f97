/*
 * Binds an App to a full-width card with a title, a subtitle and a remotely loaded image, sized
 * from the screen width when the holder is built. A tap reaches the adapter's listener only while
 * the network is available; otherwise a connection toast is shown. After the image loads,
 * setMatrix moves it up inside the view. onViewRecycled puts the image matrix back to identity so
 * the next bind starts without that shift.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.AppListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.App;
import com.squareup.picasso.Callback;

public class AppCardViewHolder extends BaseViewHolder {
    private static final String TAG = "g";
    private AppListAdapter.OnAppClickListener mItemClickListener;
    public ImageView mAppImage;
    private TextView mAppTitle;
    private TextView mAppSubTitle;
    private View mItemBackground;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mWidth;
    private int mHeight;

    public AppCardViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, AppListAdapter.OnAppClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        // Card height is 1.5 times half the screen width: on a 1080-pixel screen, 1080 / 2 = 540
        // and 540 * 1.5 = 810. For an odd width, the integer division drops the half pixel first.
        mHeight = (int) ((mWidth / 2) * 1.5);

        mAppImage = itemView.findViewById(R.id.app_image);
        mItemBackground = itemView.findViewById(R.id.app_list_background);
        // Dims the background view to half opacity once per holder; binding never changes it.
        mItemBackground.setAlpha(0.5f);
        mAppTitle = itemView.findViewById(R.id.app_title);
        mAppSubTitle = itemView.findViewById(R.id.app_sub_title);
    }

    @Override
    public void onViewRecycled() {
        // Resetting to identity undoes the upward shift from setMatrix, so a reused holder does
        // not carry the previous item's offset.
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
            AppUtils.setText(mAppSubTitle, app.getDisplay_subtitle());

            itemView.setOnClickListener((v) -> {

                if (mItemClickListener != null) {
                    // Checked at tap time, not bind time, so the same row works again once the
                    // connection returns.
                    if (AppUtils.isNetworkAvailable(mActivity))
                        mItemClickListener.onItemClick(itemView, app);
                    else {
                        if (mActivity != null) {
                            // Builds the message from the two string resources through the shared
                            // helper and shows it as a long toast.
                            String connectionError = AppUtils.getPoliteText(mActivity, R.string.polite_app_no_connection, R.string.app_no_connection);
                            ToastUtils.showToast(mActivity, connectionError, Toast.LENGTH_LONG);
                        }
                    }
                }

            });

            // Requests the image at screen width by the computed card height. setMatrix runs only
            // after a successful load, so a failed load skips the shift.
            AppUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppimage(), mWidth, mHeight, new Callback() {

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

        // Outside the try, so the margin and the tag are set even if binding throws.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }

    // Shifts the loaded image up by 100 pixels. A changed matrix makes the view compute its
    // center-crop matrix again, which is then shifted; before the first layout there is none, and
    // the image stays center-cropped without the shift.
    private void setMatrix() {
        mAppImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Matrix m = new Matrix(mAppImage.getImageMatrix());
        m.postTranslate(0, -100);
        mAppImage.setImageMatrix(m);
        if (mAppImage.isLaidOut()) {
            m = new Matrix(mAppImage.getImageMatrix());
            m.postTranslate(0, -100);
            mAppImage.setScaleType(ImageView.ScaleType.MATRIX);
            mAppImage.setImageMatrix(m);
        }
    }
}
