/*
 * Binds a Channel into a list row, filling title and subtitle, tinting the arrow icon and always
 * hiding the channel image. A tap reports the bound channel to the InvitationClickListener through
 * onItemClick. A long press reports it through onActionClick with InvitationAdapter.ACTION_DELETE.
 * The constructor looks up the row's views once and reads the display width. Margins and the
 * holder tag are applied after the guarded binding, so they are set even when binding fails.
 */
package com.ixlelio.wsutils.viewholders;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.InvitationAdapter;
import com.ixlelio.wsutils.adapters.InvitationAdapter.InvitationClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;

public class ChannelViewHolder5 extends BaseViewHolder {

    private static final String TAG = "j";
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private InvitationClickListener mItemClickListener;
    /**
     * Width of the activity's default display in pixels, read once when the holder is constructed.
     */
    private int mWidth;

    private TextView mTitle;
    private ImageView mChannelImage;
    private ImageView mIcon;
    private TextView mDate;
    private TextView mSubTitle;

    public ChannelViewHolder5 (View rootView, WSBaseActivity activity, boolean hasTopMargin, InvitationClickListener clickListener) {
        super(rootView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = clickListener;

        // The metrics object is filled by the display itself, and only widthPixels is kept from
        // it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        mWidth = displaymetrics.widthPixels;

        mChannelImage = (ImageView) rootView.findViewById(R.id.channel_image);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mSubTitle = (TextView) rootView.findViewById(R.id.sub_title);
        mDate = (TextView) rootView.findViewById(R.id.date);
        mIcon = (ImageView) rootView.findViewById(R.id.icon_arrow);
    }

    @Override
    public void onBindViewHolder(Object obj, final int position) {
        // A failed cast or view update is printed and swallowed, so a non-Channel object leaves
        // the row's previous texts and listeners in place.
        try {
            final Channel channel = (Channel) obj;
            AppUtils.setText(mTitle, channel.getTitle());
            AppUtils.setText(mSubTitle, channel.getSubTitle());
            AppUtils.setText(mDate, "");
            ThemeUtils.setIconColor(mActivity, mIcon, R.drawable.ic_icon_next);

            // This row type never shows a channel image, whatever the channel holds.
            mChannelImage.setVisibility(View.GONE);

            // Each bind installs new listeners that capture this bind's channel, so a recycled row
            // reports the channel it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null, in which case taps and long presses do nothing
                    // beyond consuming the long press.
                    if (mItemClickListener != null)
                        mItemClickListener.onItemClick(view, channel);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    if (mItemClickListener != null)
                        mItemClickListener.onActionClick(view, channel, InvitationAdapter.ACTION_DELETE);

                    // Returning true consumes the long press, so lifting the finger
                    // afterwards does not also fire the click listener and its onItemClick.
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This sits outside the try, so margins and the tag are set even when binding threw.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        // The tag is the holder itself, not the bound channel.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }

}
