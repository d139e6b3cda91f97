/*
 * Binds a text message into a chat row. The background colour comes from the message's own colour
 * string, the time, reply count and text are filled in, and the text margins change depending on
 * whether voting is on. Taps on the row, on the more icon and, for channel type "N", on the sender
 * image go to the adapter's ItemClickListener with the bound position and an action constant. Any
 * exception stops the rest of the bind and is printed.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.ixlelio.wsutils.adapters.voting.VotingViewHolder;
import com.ixlelio.wsutils.objects.Message;

public class MessageTextViewHolder extends BaseViewHolder {

    private static final String TAG = MessageTextViewHolder.class.getCanonicalName();
    private TextView mMessageText;
    private ImageView mReplyIcon, mMoreIcon, mTimeIcon, mIconRespond, mUserImage;
    private TextView mTimeToGo;
    private TextView mReplies, mUser;
    private RelativeLayout mMarker;
    private MessageListAdapter2.ItemClickListener mItemClickListener;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin;
    private View mMessageLayout;

    public MessageTextViewHolder(View itemView, boolean hasTopMargin, MessageListAdapter2.ItemClickListener itemClickListener) {
        super(itemView);
        this.mItemClickListener = itemClickListener;
        this.mHasTopMargin = hasTopMargin;
        this.mSettings = DefaultSettings.getInstance();

        mMessageLayout = itemView.findViewById(R.id.message_layout);
        mMessageText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mReplies = itemView.findViewById(R.id.replies);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mReplyIcon = itemView.findViewById(R.id.reply_icon);
        mMoreIcon = itemView.findViewById(R.id.more_icon);
        mMarker = itemView.findViewById(R.id.marker);
        mIconRespond = itemView.findViewById(R.id.icon_respond);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);
    }

    @Override
    public void onBindViewHolder(Object baseModel, int
            position) {
        try {
            Message message = (Message) baseModel;
            // Black is the result when the message colour string is empty. A string that
            // Color.parseColor rejects falls back to the settings primary colour instead, or stays
            // black when no settings are available.
            int color = Color.BLACK;
            try {
                if (!message.getColor().isEmpty()) {
                    color = Color.parseColor(message.getColor());
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                if(mSettings != null) {
                    color = mSettings.getSettings().getStyle().getColors().getPrimary_color();
                }
            }
            ThemeUtils.setIconColor(mReplyIcon, R.drawable.icon_reply);
            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            ThemeUtils.setIconColor(mIconRespond, R.drawable.icon_double_right);
            mMarker.setVisibility(message.isOwned() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });
            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreIcon.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_SETTINGS, position);
                }
            });

            if(mSettings != null) {
                // Whichever branch produced the colour, it passes through ColorUtils.adjustAlpha
                // with the configured appearance opacity before it becomes the layout background.
                color = ColorUtils.adjustAlpha(color, mSettings.getSettings().getStyle().getAppearance().getOpacity());
            }
            mMessageLayout.setBackgroundColor(color);
            // An empty created string hides both the clock icon and the time label. Otherwise the
            // label shows DateTimeFormatUtils' text for it, and the clock is shown and tinted.
            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                // The cast requires the item view's context to be an Activity. Any other context
                // throws here, and the outer catch ends the bind.
                mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString((Activity) itemView.getContext(), message.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }
            mMessageText.setText(message.getMessage());

            mReplies.setText(String.valueOf(message.getReplies()));
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mMessageText.getLayoutParams();
            // Without voting, the text gets 20dp above and below and 10dp on the right. With
            // voting, the vertical margins drop to zero and 65dp stays free on the right, and
            // VotingViewHolder wires this row's vote controls to the same listener and position.
            if (!message.isVotingEnabled()) {
                int marginV = AppUtils.convertDpToPixel(20);
                params.setMargins(0, marginV, AppUtils.convertDpToPixel(10), marginV);
            } else {
                params.setMargins(0, 0, AppUtils.convertDpToPixel(65), 0);
                /***
                 * vote part
                 */
                new VotingViewHolder(itemView, message).setVotingClickListeners(mItemClickListener, position);
            }
            // Reassigning the mutated params makes the view lay out again with the new margins.
            // Both branches set all four margins, so a recycled row never keeps the other case's
            // spacing.
            mMessageText.setLayoutParams(params);
            RecyclerUtils.setMargin(((Activity) itemView.getContext()), itemView, mHasTopMargin, position, 1);
            // channel type "N" shows the sender's name and image
            if (message.getChanneltype().equals("N")) {
                AppUtils.setText(mUser, message.getUser_From_Screenname());
                Glide.with(itemView.getContext()).load(message.getUserImage()).into(mUserImage);
                mUserImage.setOnClickListener((View view) -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionClick(view, MessageListAdapter2.ACTION_LAUNCH_PROFILE, position);
                    }
                });
                // The image is made visible explicitly because the else branch may have hidden it
                // on an earlier binding of the same holder.
                mUserImage.setVisibility(View.VISIBLE);
            } else {
                mUserImage.setVisibility(View.GONE);
                mUser.setVisibility(View.GONE);
            }
            // Storing the holder as the view's tag lets code that holds only the view get back to
            // this holder.
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {

    }
}
