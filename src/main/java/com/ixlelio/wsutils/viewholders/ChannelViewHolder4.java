/*
 * Binds a Channel row in a chat list. The constructor caches the row's child views and keeps the
 * activity and click listener. Each bind loads the placeholder avatar and the arrow icon through
 * Picasso, and tints the arrow once it has loaded. It then attaches a row click that reports the
 * bound position to the listener, and colours the name and date text with the primary text colour
 * from the shared DefaultSettings style. Any exception during binding, including a failed cast of
 * the data, is printed, and the row keeps whatever state it already had.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ChatListAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ChannelViewHolder4 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.ax";

    private WSBaseActivity mActivity;
    private ChatListAdapter.OnChatClickListener mItemClickListener;

    private boolean mHasTopMargin;

    // item
    private ImageView mUserImage;
    private TextView mCreated;
    private TextView mUserName;
    private TextView mContentPreview;
    private ImageView mIcon;

    /**
     * Child views are looked up once here so every bind reuses them. An id missing from the
     * inflated layout leaves its field null.
     */
    public ChannelViewHolder4(@NonNull View itemView, WSBaseActivity activity, boolean hasTopMargin,
                              ChatListAdapter.OnChatClickListener itemClickListener) {
        super(itemView);

        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;

        mUserImage = itemView.findViewById(R.id.user_image);
        mCreated = itemView.findViewById(R.id.created);
        mUserName = itemView.findViewById(R.id.user_name);
        mContentPreview = itemView.findViewById(R.id.content_preview);
        mIcon = itemView.findViewById(R.id.icon_arrow);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        try {
            Channel channel = (Channel) data;

            // A null item skips the whole bind, so a recycled row keeps the images, listener and
            // colours it had before.
            if (channel != null) {

                DefaultSettings settings = DefaultSettings.getInstance();

                Picasso.get()
                        .load(R.drawable.user_placeholder_small)
                        .into(mUserImage, null);

                // The tint goes in the success callback because the drawable only exists on the
                // ImageView after Picasso has set it. A failed load leaves the arrow untinted.
                Picasso.get().load(R.drawable.ic_icon_next).into(mIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        ThemeUtils.setDrawableColor(mActivity, mIcon.getDrawable());
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

                // The lambda captures the position given to this bind, so the row has to be
                // rebound after items move, or the click reports a stale index.
                itemView.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                });

                mUserName.setTextColor(settings.getSettings().getStyle().getColors().getPrimary_text_color());
                mCreated.setTextColor(settings.getSettings().getStyle().getColors().getPrimary_text_color());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {

    }
}
