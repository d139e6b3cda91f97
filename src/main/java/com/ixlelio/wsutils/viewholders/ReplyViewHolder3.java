/*
 * Binds a Reply to a list row showing its time, anonymous user badge, media area, vote buttons,
 * more-options icon and status. The vote controls reuse VotingViewHolder by copying the reply's
 * voting fields into a new Message. The media area's alpha, hint text and long-press listener
 * switch on whether the reply has media. onViewRecycled cancels a pending Picasso load into the
 * image view. Only NullPointerException is caught during the bind, so other runtime exceptions
 * reach the caller.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.MessageBaseAdapter;
import com.ixlelio.wsutils.touch.LoggingLongPressTouchListener;
import com.ixlelio.wsutils.adapters.voting.VotingViewHolder;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ReplyViewHolder3 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.be";
    private WSBaseActivity mActivity;
    private ImageView mMoreIcon;
    private TextView mTimeToGo;
    private View mVoteUp;
    private View mVoteDown;
    private ImageView mTimeIcon;
    private View mMessageLayout;
    private ImageView mMessageImage;

    private boolean mHasTopMargin;
    private MessageBaseAdapter.ItemClickListener mItemClickListener;
    private LinearLayout mAnonUserLayout;
    private ImageView mUserIcon;
    private TextView mAnonUID;
    private DefaultSettings mSettings;
    /**
     * Alpha factor applied to the anonymous user badge background.
     */
    private float mAlpha = 0.6f;
    /**
     * The image area's alpha and touch listener show whether the reply carries media.
     */
    private View mImageLayout;

    public ReplyViewHolder3(View rootView, WSBaseActivity activity, boolean hasTopMargin,
                            MessageBaseAdapter.ItemClickListener itemClickListener) {
        super(rootView);
        this.mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        this.mItemClickListener = itemClickListener;
        this.mHasTopMargin = hasTopMargin;
        mMessageLayout = rootView.findViewById(R.id.message_layout);
        mMessageImage = rootView.findViewById(R.id.message_pic);
        mTimeToGo = rootView.findViewById(R.id.time_to_go);
        mVoteUp = rootView.findViewById(R.id.vote_up);
        mVoteDown = rootView.findViewById(R.id.vote_down);
        mTimeIcon = rootView.findViewById(R.id.clock);
        mAnonUserLayout = rootView.findViewById(R.id.anon_user_layout);
        mUserIcon = rootView.findViewById(R.id.user_icon);
        mAnonUID = rootView.findViewById(R.id.anon_uid);
        mMoreIcon = rootView.findViewById(R.id.more_icon);
        mImageLayout = rootView.findViewById(R.id.message_pic_layout);
    }

    @Override
    public void onViewRecycled() {
        try {
            // Cancels an in-flight Picasso request so a late image does not appear in a reused
            // row; failures are only printed.
            Picasso.get().cancelRequest(mMessageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVotingLayout(Reply reply, int position) {
        // VotingViewHolder takes a Message, so the reply's voting flag, vote and score are copied
        // into a new one built only for it.
        Message message = new Message();
        message.setVotingEnabled(reply.isVotingEnabled());
        message.setVote(reply.getVote());
        message.setScore(reply.getScore());
        VotingViewHolder votingViewHolder =new VotingViewHolder(itemView, message);
        // action 0: vote up
        mVoteUp.setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_VOTE_UP, position);
                // Disabled only when a listener exists to receive the vote.
                mVoteUp.setEnabled(false);
            }
        });

        // action 1: vote down
        mVoteDown.setOnClickListener((view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_VOTE_DOWN, position);
                mVoteDown.setEnabled(false);
            }
        });
    }

    @Override
    public void onBindViewHolder(Object item, int position) {

        try {
            final Reply reply = (Reply) item;
            // Formats the time before the emptiness check below, so an empty creation string still
            // passes through the formatter.
            mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, reply.getCreated()));
            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);

            mAnonUserLayout.setVisibility(View.VISIBLE);
            int anonUserBackgroundColor;
            // Same scheme choice as the message rows. DARK uses the text/icons colour at 60% alpha
            // with dark primary text, BLACK the same background with black text, and any other
            // scheme LighterGrey at 60% with text/icons text. Without settings, the badge keeps
            // earlier colours.
            if (mSettings != null) {
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme()
                        .equals(DefaultSettings.ColorScheme.DARK)) {
                    anonUserBackgroundColor = mSettings.getSettings().getStyle().getColors().getText_icons_color();
                    anonUserBackgroundColor = ColorUtils.adjustAlpha(anonUserBackgroundColor, mAlpha);
                    mAnonUserLayout.setBackgroundColor(anonUserBackgroundColor);
                    int anonTextColor = mSettings.getSettings().getStyle().getColors().getDark_primary_color();
                    mAnonUID.setTextColor(anonTextColor);
                } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme()
                        .equals(DefaultSettings.ColorScheme.BLACK)) {
                    anonUserBackgroundColor = mSettings.getSettings().getStyle().getColors().getText_icons_color();
                    anonUserBackgroundColor = ColorUtils.adjustAlpha(anonUserBackgroundColor, mAlpha);
                    mAnonUserLayout.setBackgroundColor(anonUserBackgroundColor);
                    mAnonUID.setTextColor(Color.BLACK);
                } else {
                    anonUserBackgroundColor = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.LighterGrey, null);
                    anonUserBackgroundColor = ColorUtils.adjustAlpha(anonUserBackgroundColor, mAlpha);
                    mAnonUserLayout.setBackgroundColor(anonUserBackgroundColor);
                    int anonTextColor = mSettings.getSettings().getStyle().getColors().getText_icons_color();
                    mAnonUID.setTextColor(anonTextColor);
                }
            }
            MessageBaseAdapter.colorizeUserIcon(mUserIcon);

            mAnonUID.setText(String.valueOf(reply.getAnonUID()));
            // The load runs whether or not media is present; both callbacks do nothing, so the
            // outcome shows only through Picasso's own handling.
            AppUtils.loadImageWithErrorHandling(mActivity, mMessageImage, reply.getMedia(), new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
            // With media, the area is 0.8 opaque, reports long presses with this position and
            // shows the press hint. Without media, it drops the listener, fades to 0.2 and shows
            // the loading-error text.
            if (!reply.getMedia().isEmpty()) {
                mImageLayout.setOnTouchListener(new LoggingLongPressTouchListener(
                        mItemClickListener, position)
                );
                mImageLayout.setAlpha(0.8f);
                TextView info = itemView.findViewById(R.id.pic_info);
                info.setText(R.string.message_image_press);
            } else {
                mImageLayout.setOnTouchListener(null);
                mImageLayout.setAlpha(0.2f);
                TextView info = itemView.findViewById(R.id.pic_info);
                info.setText(R.string.message_image_error_loading);
            }
            if (!reply.getCreated().isEmpty()) {
                mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, reply.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            } else {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            }
            // Vote wiring happens after the time block, so it uses this bind's position and reply.
            setVotingLayout(reply, position);
            mMoreIcon.setVisibility(View.VISIBLE);
            // action 2: more options
            mMoreIcon.setOnClickListener((view) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_SETINGS, position);
                }
            });
            // Status is drawn against the message layout found in the constructor.
            reply.setStatusView(itemView, mMessageLayout);
            View replyLayout = itemView.findViewById(R.id.respond_layout);
            // The respond area is hidden for every reply in this holder.
            replyLayout.setVisibility(View.GONE);
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // Tags the row with the holder itself.
            itemView.setTag(this);
        } catch (NullPointerException e) {
            // A null field anywhere above ends the bind here, leaving the views that were already
            // set in place.
            e.printStackTrace();
        }
    }
}
