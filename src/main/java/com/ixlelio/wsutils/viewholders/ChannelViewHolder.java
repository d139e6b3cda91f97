/*
 * Binds a Channel item into a list row. The title goes into a text view, and a click on the row is
 * passed to the chat click listener with the row's position. A bundled arrow icon is loaded
 * through Picasso and tinted once it arrives. The row's margin is then set through
 * BaseListAdapter, and the holder is stored as the row view's tag.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ChatListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ChannelViewHolder extends BaseViewHolder {

    private static final String TAG = "a";

    //GUI
    private TextView mTitle, mSubTitle;
    private ImageView mImage;
    private ImageView mIcon;

    //Other
    private boolean mHasTopMargin;
    private ChatListAdapter.OnChatClickListener mItemClickListener;
    private WSBaseActivity mActivity;

    public ChannelViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, ChatListAdapter.OnChatClickListener onItemClickListener) {
        super(itemView);

        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = onItemClickListener;

        this.mTitle = itemView.findViewById(R.id.title);
        this.mIcon = itemView.findViewById(R.id.icon_arrow);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object data, int position) {

        // The cast sits outside the try block, so a non-Channel item throws here and stops the
        // bind before the margin and tag are set.
        final Channel channel = (Channel) data;

        try {
            this.mTitle.setText(channel.getTitle());

            // The lambda captures the position given to this bind call, so the click reports the
            // position the row had when it was last bound.
            itemView.setOnClickListener(v -> mItemClickListener.onItemClick(v, position));

            // Tinting waits for onSuccess because the drawable is only in the ImageView once
            // Picasso has finished loading. On error the icon keeps its untinted look.
            Picasso.get().load(R.drawable.ic_icon_next).into(mIcon, new Callback() {
                @Override
                public void onSuccess() {
                    ThemeUtils.setDrawableColor(mActivity, mIcon.getDrawable());
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the margin is still applied when setting the title or icon
        // threw.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }
}
