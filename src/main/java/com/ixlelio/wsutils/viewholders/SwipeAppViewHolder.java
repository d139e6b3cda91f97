/*
 * Binds an App to a swipeable row: a foreground with the title and an optional icon image, laid
 * over a background with a delete label, all held in fields. A tap forwards the App to the
 * adapter's listener only while the network is available; otherwise it shows a connection toast. A
 * long press reports a delete action. The icon is requested as a square at screen width, and
 * onViewRecycled returns the image to CENTER_CROP with a reset matrix.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SwipeAppViewHolder extends BaseViewHolder {
    private WSBaseActivity mActivity;
    private ImageView mAppImage;
    private TextView mAppTitle;

    private static final String TAG = "f";
    private boolean mHasTopMargin;
    private AppListAdapter.OnAppClickListener mItemClickListener;
    private int mWidth;

    /**
     * Public so that code outside this class can reach the foreground, background and delete
     * views; this class only looks them up.
     */
    public RelativeLayout mViewForeground;
    public TextView mDelete;
    public LinearLayout mViewBackground;

    public SwipeAppViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, AppListAdapter.OnAppClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, read once per holder and used for both sides of the icon
        // request.
        mWidth = displayMetrics.widthPixels;

        mAppImage = itemView.findViewById(R.id.app_image);
        mAppTitle = itemView.findViewById(R.id.app_title);
        mViewForeground = itemView.findViewById(R.id.view_foreground);
        mViewBackground = itemView.findViewById(R.id.view_background);
        mDelete = itemView.findViewById(R.id.delete_text);
    }

    @Override
    public void onViewRecycled() {
        mAppImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Matrix m = mAppImage.getImageMatrix();
        m.reset();
        mAppImage.setImageMatrix(m);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        // The cast is outside the try, so a non-App item throws out of onBindViewHolder instead of
        // being logged.
        final App app = (App) object;

        try {

            AppUtils.setText(mAppTitle, app.getDisplay_name());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mItemClickListener != null) {
                        // Checked on every tap. When offline, the listener is not called, and the
                        // toast shows only if the activity is set.
                        if (AppUtils.isNetworkAvailable(mActivity))
                            mItemClickListener.onItemClick(itemView, app);
                        else {
                            if (mActivity != null) {
                                String connectionError = AppUtils.getPoliteText(mActivity, R.string.polite_app_no_connection, R.string.app_no_connection);
                                ToastUtils.showToast(mActivity, connectionError, Toast.LENGTH_LONG);
                            }
                        }
                    }

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Uses the adapter's own delete constant and makes no network check.
                    if (mItemClickListener != null) mItemClickListener.onActionClick(v, app, AppListAdapter.ACTION_DELETE);

                    // Returning true consumes the long press, so the regular click does not
                    // also fire on release.
                    return true;
                }
            });

            // An empty icon hides the image. A null icon throws here and is caught, so the
            // visibility stays as the last bind left it.
            if (app.getAppIcon().isEmpty())
                mAppImage.setVisibility(View.GONE);
            else {
                AppUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppIcon(), mWidth, mWidth);
                // Shown again explicitly because a reused holder may have hidden it for an item
                // with no icon.
                mAppImage.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs after the try, so the margin and the tag are set even when binding fails.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }
}
