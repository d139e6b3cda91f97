/*
 * Binds a Content item into a full-width event row: title and subtitle text, an optional banner
 * image loaded with Picasso, and a darker background when the app's colour scheme is BLACK. The
 * constructor reads the screen width once, and each bind sizes the image area from it. Every
 * binding step sits in one try block, so a failure there is only printed. The list margin and the
 * holder tag come after that block, so they are applied even when binding fails.
 */
package com.ixlelio.wsutils.viewholders;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class EventViewHolder2 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.u";

    private WSBaseActivity mActivity;
    private int mTopMargin;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;
    private View mRootLayout;
    private RelativeLayout mImageLayout;
    private ImageView mImage;
    private TextView mMonth, mDay;
    private DefaultSettings mSettings;
    private TextView mTitle;
    private TextView mSubTitle;
    private int mWidth;
    private int mHeight;

    /**
     * Screen width comes from the activity's default display in pixels, so the image area spans
     * the full display width rather than the row's measured width.
     */
    public EventViewHolder2(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        mHasTopMargin = hasTopMargin;
        mItemClickListener = onItemClickListener;
        mTopMargin = topMargin;

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = mWidth / 2;

        mRootLayout = itemView.findViewById(R.id.root_layout);
        mImage = itemView.findViewById(R.id.image);
        mImageLayout = itemView.findViewById(R.id.image_layout);
        mMonth = itemView.findViewById(R.id.month);
        mDay = itemView.findViewById(R.id.day);
        mTitle = itemView.findViewById(R.id.content_title);
        mSubTitle = itemView.findViewById(R.id.content_subtitle);
    }

    @Override
    public void onBindViewHolder(final Object o, final int position) {
        try {
            Content content = (Content) o;
            // Clears the bitmap left from a previous item first, so a recycled row never shows the
            // old image while the new one loads or when the new item has none.
            mImage.setImageBitmap(null);

            // Height is the width divided by 1.91 and truncated; for a 1080 px wide screen that is
            // 1080 / 1.91 = 565.4, stored as 565.
            mHeight = (int) (mWidth / 1.91f);

            AppUtils.setText(mTitle, content.getTitle());

            if (mSettings != null) {
                // Only the BLACK scheme changes the background; any other scheme leaves the view's
                // current background as it is.
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    mRootLayout.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent55, null));
                }
            }

            // An empty image string hides the whole image layout instead of leaving an empty gap.
            if (!content.getImage().isEmpty()) {
                mImageLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(content.getImage()).into(mImage, null);
            } else {
                mImageLayout.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
            params.height = mHeight;
            params.width = mWidth;
            mImageLayout.setLayoutParams(params);

            AppUtils.setText(mSubTitle, content.getSubtitle());

            // position is captured when the row is bound, so the click reports the index this bind
            // received.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
