/*
 * Binds a Content item as a text news row with title, subtitle, body, a readable creation time and
 * a "new" badge. isOlderThan24Hours compares the current local time with the item's creation
 * string through DateTimeFormatUtils and decides whether the badge shows. All binding runs in one
 * try block, so a failure is printed and the rest of the row is left as it was. The holder is
 * still stored as the tag after that block.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.s";

    private WSBaseActivity mActivity;
    private int mTopMargin;
    private boolean mHasTopMargin;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mContent;
    private ItemClickListener mItemClickListener;
    private TextView mDate;
    private TextView mIconNew;
    private ImageView mIconStar;


    public NewsViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = onItemClickListener;

        mIconNew = itemView.findViewById(R.id.icon_new);
        mIconStar = itemView.findViewById(R.id.icon_star);
        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mContent = itemView.findViewById(R.id.content);
        mDate = itemView.findViewById(R.id.date);
    }

    /**
     * Any exception while formatting or comparing returns false, which makes the caller show the
     * badge.
     */
    private boolean isOlderThan24Hours(String registrationDate) {
        long diffInHours;
        try {
            // Current time is written as yyyy-MM-dd HH:mm:ss in the default locale and time zone
            // before being handed to getDiffInHours together with the creation string.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            diffInHours = DateTimeFormatUtils.getDiffInHours(mActivity, currentDate, registrationDate);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The test is strictly greater: a difference of 25 hours hides the badge, while exactly 24
        // keeps it.
        return diffInHours > 24;
    }

    @Override
    public void onBindViewHolder(final Object o, final int position) {
        try {
            Content content = (Content) o;
            // The star icon is tinted with the prominent colour on every bind.
            ThemeUtils.setProminentIconColor(mIconStar, R.drawable.icon_star);
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());
            AppUtils.setText(mContent, content.getContent());

            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            String timeString = DateTimeFormatUtils.getTimeResolvedString(mActivity, content.getCreated());
            AppUtils.setText(mDate, timeString);

            // The badge is visible for items from the last 24 hours and whenever the age could not
            // be worked out.
            mIconNew.setVisibility(isOlderThan24Hours(content.getCreated()) ? View.GONE : View.VISIBLE);
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
    }
}
