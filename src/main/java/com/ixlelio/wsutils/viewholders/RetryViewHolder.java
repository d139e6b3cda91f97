/*
 * Shows one queued upload as a row with its description and a reload icon, and on a tap forwards a
 * text-action retry for that row to the adapter's listener. The constructor looks up the views
 * once. Each bind resets the icon and progress bar and installs a click handler that swaps them
 * when the device is online. It then applies the list margin and tags the row view with this
 * holder.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.UploadQueueAdapter;
import com.ixlelio.wsutils.database.upload.UploadData;

public class RetryViewHolder extends BaseViewHolder {
    
    @SuppressWarnings("unused")
    private static final String TAG = RetryViewHolder.class.getName();
    /**
     * Passed to BaseListAdapter.setMargin on every bind, together with the row position.
     */
    private boolean mHasTopMargin;
    private DefaultSettings mSettings;
    /**
     * May be null; the click handler checks it before forwarding.
     */
    private UploadQueueAdapter.UploadItemClickListener mOnItemClickListener;
    private AppCompatActivity mActivity;
    //Views
    private TextView mDescription;
    private ImageView mIcon;
    private GNTProgressBar mProgressbar;

    public RetryViewHolder(final View itemView, AppCompatActivity activity, final boolean hasTopMargin,
                           UploadQueueAdapter.UploadItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = onItemClickListener;

        mDescription = (TextView) itemView.findViewById(R.id.description);
        mIcon = (ImageView) itemView.findViewById(R.id.icon_reload);
        mProgressbar = (GNTProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final UploadData item = (UploadData) object;

            AppUtils.setText(mDescription, item.getDescription());
            ThemeUtils.setProminentIconColor(mIcon, R.drawable.icon_sync);

            // Reset on every bind because the holder is reused, and an earlier tap may have left
            // the icon disabled and hidden behind the progress bar.
            mIcon.setEnabled(true);
            mProgressbar.setVisibility(View.INVISIBLE);
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps only show a toast and leave the icon clickable. Online taps
                    // disable the icon and show the progress bar so the row can't send the same
                    // retry twice, then report ACTION_TXT with the position captured at bind time.
                    boolean isOnline = AppUtils.isNetworkAvailable(mActivity);
                    if (isOnline) {
                        mIcon.setEnabled(false);
                        mIcon.setVisibility(View.INVISIBLE);
                        mProgressbar.setVisibility(View.VISIBLE);

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onActionClick(itemView, UploadQueueAdapter.ACTION_TXT, position);
                        }
                    } else {
                        ToastUtils.showToast(mActivity, R.string.no_connected);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so margin and tag are still applied when the cast or a view call
        // above throws.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
