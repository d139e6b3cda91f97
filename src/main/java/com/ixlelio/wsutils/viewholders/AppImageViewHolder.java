/*
 * Binds an App to a row showing its title and, when it has one, an icon image loaded at screen
 * width. A tap forwards the App to the invitation listener while the network is available, or else
 * shows a connection toast. A long press asks the listener to delete the App. onViewRecycled puts
 * the image back to CENTER_CROP with a reset matrix.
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
import com.ixlelio.wsutils.adapters.InvitationAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.App;

public class AppImageViewHolder extends BaseViewHolder {
    private WSBaseActivity mActivity;
    private ImageView mAppImage;
    private TextView mAppTitle;

    private static final String TAG = "e";
    private InvitationAdapter.InvitationClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private int mWidth;

    public AppImageViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin,
                              InvitationAdapter.InvitationClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Only the width is stored, and it is used for both sides of the icon request, so the icon
        // is requested as a square.
        mWidth = displayMetrics.widthPixels;

        mAppImage = itemView.findViewById(R.id.app_image);
        mAppTitle = itemView.findViewById(R.id.app_title);
    }

    @Override
    public void onViewRecycled() {
        // Setting CENTER_CROP and resetting the matrix returns the image to its default scaling
        // before reuse.
        mAppImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Matrix m = mAppImage.getImageMatrix();
        m.reset();
        mAppImage.setImageMatrix(m);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {

        try {

            // The cast is inside the try, so a non-App item is logged and the row keeps its
            // previous title, while the margin and tag below still run.
            final App app = (App) object;

            AppUtils.setText(mAppTitle, app.getTitle());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mItemClickListener != null) {
                        // Network state is read on each tap; offline taps never reach the
                        // listener.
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

                    // Delete is requested regardless of network state, unlike the tap above.
                    if (mItemClickListener != null) mItemClickListener.onActionClick(v, app, InvitationAdapter.ACTION_DELETE);

                    // Returning true consumes the long press, so the regular click does not
                    // also fire on release.
                    return true;
                }
            });

            // An empty icon string hides the image view entirely. A null icon throws here and is
            // caught below, leaving the visibility from the previous bind.
            if (app.getAppIcon().isEmpty())
                mAppImage.setVisibility(View.GONE);
            else {
                AppUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppIcon(), mWidth, mWidth);
                // Visibility must be restored because an earlier item with no icon may have hidden
                // the image in this reused holder.
                mAppImage.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }
}
