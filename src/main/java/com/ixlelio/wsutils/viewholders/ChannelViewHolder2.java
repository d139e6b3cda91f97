/*
 * Binds a Channel item into a chat-list row: it shows the channel title, a placeholder user
 * picture and a theme-tinted arrow icon, and routes row clicks to the chat click listener with the
 * bound position. It colours the title and created text from the shared settings. The constructor
 * looks up the child views once, and onBindViewHolder reuses them for each item. Any failure
 * during binding is caught and printed.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ChatListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;

public class ChannelViewHolder2 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.al";

    private DefaultSettings mSettings;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private TextView mTitle;
    private TextView mCreated;
    private TextView mContentPreview;
    private TextView mUserName;
    private ImageView mUserImage;
    private ImageView mIcon;
    private ChatListAdapter.OnChatClickListener mItemClickListener;

    /**
     * Stores the activity used for tinting and the click listener, which may be null, and caches
     * the child views so binding does not search the layout again.
     */
    public ChannelViewHolder2(View itemView, WSBaseActivity activity, boolean hasTopMargin, ChatListAdapter.OnChatClickListener clickListener) {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = clickListener;
        mSettings = DefaultSettings.getInstance();

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mCreated = (TextView) itemView.findViewById(R.id.created);
        mUserName = (TextView) itemView.findViewById(R.id.user_name);
        mUserImage = (ImageView) itemView.findViewById(R.id.user_image);
        mContentPreview = (TextView) itemView.findViewById(R.id.content_preview);
        mIcon = (ImageView) itemView.findViewById(R.id.icon_arrow);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            // A non-Channel object throws ClassCastException here, and the catch below prints it,
            // so the row keeps whatever it showed before.
            Channel channel = (Channel) object;
            if (channel == null) {
                return;
            }

            mTitle.setText(channel.getTitle());

            Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);

            // The tint runs only in onSuccess, once the drawable is in the view; on error the
            // arrow stays untinted.
            Picasso.get().load(R.drawable.ic_icon_next).into(mIcon,  new Callback() {
                @Override
                public void onSuccess() {
                    ThemeUtils.setDrawableColor(mActivity, mIcon.getDrawable());
                }

                @Override
                public void onError(Exception e) {

                }
            });

            // The lambda captures the position from this bind, so a click reports that position
            // until the row is bound again.
            itemView.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });

            int textColor = mSettings.getSettings().getStyle().getColors().getPrimary_text_color();

            mTitle.setTextColor(textColor);
            mCreated.setTextColor(textColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewRecycled() {

    }
    
}
