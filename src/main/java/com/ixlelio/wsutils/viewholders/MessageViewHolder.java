/*
 * Binds an image message into a chat row. Glide loads the media into a rounded image, and the row
 * is dimmed and captioned according to whether the message has media. Taps go to the adapter's
 * ItemClickListener with the bound position, and a long press on a row with media goes through
 * LongPressTouchListener. Voting controls are wired through VotingViewHolder on every bind.
 * onViewRecycled cancels the image request. Any exception while binding is printed and ends the
 * bind.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.RecyclerUtils;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.MessageListAdapter2;
import com.ixlelio.wsutils.touch.LongPressTouchListener;
import com.ixlelio.wsutils.adapters.voting.VotingViewHolder;
import com.ixlelio.wsutils.objects.Message;

public class MessageViewHolder extends BaseViewHolder {

    private static final String TAG = MessageViewHolder.class.getCanonicalName();
    private DefaultSettings mSettings;
    private ImageView mMessageImage, mReplyIcon, mMoreIcon, mTimeIcon, mIconRespond, mUserImage;
    private TextView mTimeToGo;
    private TextView mReplies, mUser;
    private RelativeLayout mMarker;
    private MessageListAdapter2.ItemClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private View mImageLayout;

    public MessageViewHolder(View itemView, boolean hasTopMargin, MessageListAdapter2.ItemClickListener itemClickListener) {
        super(itemView);
        this.mSettings = DefaultSettings.getInstance();
        this.mItemClickListener = itemClickListener;
        this.mHasTopMargin = hasTopMargin;

        mMessageImage = itemView.findViewById(R.id.message_pic);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mReplies = itemView.findViewById(R.id.replies);
        mReplyIcon = itemView.findViewById(R.id.reply_icon);
        mMoreIcon = itemView.findViewById(R.id.more_icon);
        mMarker = itemView.findViewById(R.id.marker);
        mIconRespond = itemView.findViewById(R.id.icon_respond);
        mImageLayout = itemView.findViewById(R.id.message_pic_layout);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);
    }

    @Override
    public void onBindViewHolder(Object baseModel, final int position) {
        try {
            final Message message = (Message) baseModel;
            ThemeUtils.setIconColor(mReplyIcon, R.drawable.icon_reply);
            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            ThemeUtils.setIconColor(mIconRespond, R.drawable.icon_double_right);

            mMarker.setVisibility(message.isOwned() ? View.VISIBLE : View.GONE);
            mMoreIcon.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_SETTINGS, position);
                }
            });
            if(mSettings != null) {
                // Glide loads only when settings exist, because the placeholder is derived from
                // their primary colour. The image gets corners of radius 15 with a margin of 5,
                // shows the placeholder while loading and shows no_image on failure.
                Drawable colorDrawable = ColorUtils.getRandomColoredDrawable(mSettings.getSettings().getStyle().getColors().getPrimary_color());
                int drawable = R.drawable.no_image;
                Glide.with(itemView.getContext())
                        .load(message.getMedia())
                        .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(15, 5))
                        .placeholder(colorDrawable)
                        .error(drawable)
                        .into(mMessageImage);
            }

            // With media, the row takes long presses and is drawn at 80% opacity with the press
            // hint. Without media, the touch listener is removed, so a recycled row loses the
            // previous message's long press, and the layout drops to 20% opacity with the loading
            // error text.
            if (!message.getMedia().isEmpty()) {
                itemView.setOnTouchListener(new LongPressTouchListener(mItemClickListener, position));
                // findViewById on a view checks its own id first, so this call yields mImageLayout
                // itself.
                mImageLayout.findViewById(R.id.message_pic_layout).setAlpha(0.8f);
                ((TextView) itemView.findViewById(R.id.pic_info)).setText(R.string.message_image_press);
            } else {
                itemView.setOnTouchListener(null);
                mImageLayout.findViewById(R.id.message_pic_layout).setAlpha(0.2f);
                ((TextView) itemView.findViewById(R.id.pic_info)).setText(R.string.message_image_error_loading);
            }
            // An empty created string hides the time label and the clock icon. Any other value is
            // formatted, which needs the item view's context to be an Activity, or the outer catch
            // ends the bind.
            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString((Activity) itemView.getContext(), message.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }
            mReplies.setText(String.valueOf(message.getReplies()));
            itemView.setOnClickListener((View view) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });

            // channel type "N" shows the sender's name and image
            if (message.getChanneltype().equals("N")) {
                AppUtils.setText(mUser, message.getUser_From_Screenname());
                Glide.with(itemView.getContext()).load(message.getUserImage()).into(mUserImage);
                mUserImage.setOnClickListener((View view) -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_LAUNCH_PROFILE, position);
                    }
                });
                // Visibility is set explicitly in both branches because a recycled holder may come
                // from a row of the other channel type.
                mUserImage.setVisibility(View.VISIBLE);
            } else {
                mUserImage.setVisibility(View.GONE);
                mUser.setVisibility(View.GONE);
            }

            /***
             * vote part
             */
            new VotingViewHolder(itemView, message).setVotingClickListeners(mItemClickListener, position);
            // The Activity cast again requires an Activity context. Because this call comes after
            // the voting setup, a failure there skips the margin and the tag.
            RecyclerUtils.setMargin(((Activity) itemView.getContext()), itemView, mHasTopMargin, position, 1);
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        try {
            // Clearing cancels any pending load into the message image and releases it, so a late
            // result for the old message cannot land on the reused view.
            Glide.with(itemView.getContext()).clear(mMessageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
