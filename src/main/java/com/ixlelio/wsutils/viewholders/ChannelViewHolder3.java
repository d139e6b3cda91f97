/*
 * Fills one channel row: it sets the title, loads a fixed arrow drawable into the icon through
 * Picasso and tints it once loaded, and colours the title and created text with the primary text
 * colour from the shared DefaultSettings instance. A click on the row is forwarded to the
 * adapter's listener with the bound position. Any failure while binding is caught and printed,
 * including a model that is not a Channel, and the row then keeps whatever its views held before.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ChatListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ChannelViewHolder3 extends BaseViewHolder {

    private static final String TAG = ChannelViewHolder3.class.getCanonicalName();
    private WSBaseActivity mActivity;
    private TextView mTitle, mUserName, mCreated;
    private TextView mContentPreview;
    private ImageView mIcon;
    private ChatListAdapter.OnChatClickListener mItemClickListener;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin;

    public ChannelViewHolder3(View itemView, WSBaseActivity activity, boolean hasTopMargin, ChatListAdapter.OnChatClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;
        this.mSettings = DefaultSettings.getInstance();

        mTitle = itemView.findViewById(R.id.title);
        mCreated = itemView.findViewById(R.id.created);
        mUserName = itemView.findViewById(R.id.user_name);
        mContentPreview = itemView.findViewById(R.id.content_preview);
        mIcon = itemView.findViewById(R.id.icon_arrow);
    }

    @Override
    public void onBindViewHolder(Object baseModel, int position) {
        try {
            Channel channel = (Channel) baseModel;
            // A null model skips every update, so the views stay as the previous binding set them.
            if (channel != null) {
                mTitle.setText(channel.getTitle());
                Picasso.get().load(R.drawable.ic_icon_next).into(mIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Tinting waits for onSuccess because the ImageView holds the drawable
                        // only after Picasso delivers it. On error the icon stays untinted.
                        ThemeUtils.setDrawableColor(mActivity, mIcon.getDrawable());
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                // The listener reports the position given at bind time. It is checked for null on
                // each click because the adapter may not supply one.
                itemView.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                });
                int color;
                color = mSettings.getSettings().getStyle().getColors().getPrimary_text_color();
                mTitle.setTextColor(color);
                mCreated.setTextColor(color);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {

    }
}
