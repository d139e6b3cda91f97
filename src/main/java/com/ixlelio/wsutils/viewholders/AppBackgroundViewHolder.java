/*
 * Binds an App to a list row that shows only its display name over a fixed dark button background,
 * and forwards taps to the adapter's click listener. The constructor looks up the two views once.
 * Each bind sets the text, the background and the click handler, then applies the shared list
 * margin and tags the row with this holder.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.AppListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.App;

public class AppBackgroundViewHolder extends BaseViewHolder {
    private AppListAdapter.OnAppClickListener mItemClickListener;

    private static final String TAG = "c";
    private WSBaseActivity mActivity;
    private LinearLayout mBackground;
    private boolean mHasTopMargin;
    private TextView mAppTitle;

    public AppBackgroundViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, AppListAdapter.OnAppClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        mBackground = itemView.findViewById(R.id.background);
        mAppTitle = itemView.findViewById(R.id.app_title);
    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        // The cast sits outside the try block, so an item that is not an App throws out of this
        // method instead of being logged.
        final App app = (App) object;

        try {

            AppUtils.setText(mAppTitle, app.getDisplay_name());

            Drawable background = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mBackground.setBackground(background);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The app is captured at each bind, so a reused row reports the item last
                    // bound to it; with a null listener, taps do nothing.
                    if (mItemClickListener != null) mItemClickListener.onItemClick(itemView, app);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so the margin is applied even when the binding above throws.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }
}
