/*
 * Binds a Reply into a message-style row with its text, creation time, a background tinted from
 * the reply's color string, an anonymous-user badge and up and down vote buttons. Vote state is
 * shown by copying the reply's voting fields into a throwaway Message for VotingViewHolder. The
 * vote buttons and the more icon report an action code and the bound position to the adapter
 * listener. Theme-dependent colors and opacity come from the DefaultSettings singleton, and when
 * it is null those steps are skipped. All binding runs in one try, so an exception partway leaves
 * the later views as they were from the previous bind.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.widgets.GNTRelativeLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.MessageBaseAdapter;
import com.ixlelio.wsutils.adapters.voting.VotingViewHolder;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

public class ReplyViewHolder4 extends BaseViewHolder {
    private static final String TAG = ReplyViewHolder4.class.getName();
    private WSBaseActivity mActivity;
    private DefaultSettings mSettings;
    private MessageBaseAdapter.ItemClickListener mItemClickListener;
    private GNTRelativeLayout mReplyLayout;
    private TextView mReplyText;
    private TextView mTimeToGo;
    private ImageView mTimeIcon;
    private ImageView mMoreIcon;
    private LinearLayout mAnonUserLayout;
    private ImageView mUserIcon;
    private TextView mAnonUID;
    private boolean mHasTopMargin;
    /**
     * Alpha factor applied to the anonymous-user badge background in every color-scheme branch.
     */
    private float mAlpha = 0.6f;
    private View mVoteUp;
    private View mVoteDown;

    public ReplyViewHolder4(View itemView, WSBaseActivity activity, boolean hasTopMargin, MessageBaseAdapter.ItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        mItemClickListener = onItemClickListener;
        mHasTopMargin = hasTopMargin;
        mReplyLayout = itemView.findViewById(R.id.reply_layout);
        mReplyText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mVoteUp = itemView.findViewById(R.id.vote_up);
        mVoteDown = itemView.findViewById(R.id.vote_down);
        mMoreIcon = itemView.findViewById(R.id.more_icon);
        mAnonUserLayout = itemView.findViewById(R.id.anon_user_layout);
        mUserIcon = itemView.findViewById(R.id.user_icon);
        mAnonUID = itemView.findViewById(R.id.anon_uid);
    }

    @Override
    public void onViewRecycled() {
    }

    /**
     * VotingViewHolder takes a Message, so the reply's enabled flag, vote and score are copied
     * into a new one and rendered onto this itemView. The reply text then gets its margins: with
     * voting enabled it has a 65dp right margin and no vertical margin, and without voting it has
     * 20dp top and bottom and 10dp right.
     */
    private void setVotingLayout(Reply reply, int position) {
        Message message = new Message();
        message.setVotingEnabled(reply.isVotingEnabled());
        message.setVote(reply.getVote());
        message.setScore(reply.getScore());
        // The instance is not stored; only the work its constructor does on itemView is used.
        new VotingViewHolder(itemView, message);
        mVoteUp.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_VOTE_UP, position);
                // Disabling right after reporting blocks repeated taps on the same button, and
                // nothing in this class enables it again.
                mVoteUp.setEnabled(false);
            }
        });
        mVoteDown.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_VOTE_DOWN, position);
                mVoteDown.setEnabled(false);
            }
        });
        // Assumes the text's parent is a RelativeLayout. Any other parent throws
        // ClassCastException, which ends in the catch of onBindViewHolder.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mReplyText.getLayoutParams();
        if (!reply.isVotingEnabled()) {
            int dp = AppUtils.convertDpToPixel(20);
            int dp2 = AppUtils.convertDpToPixel(10);
            params.setMargins(0, dp, dp2, dp);
        } else {
            int dp = AppUtils.convertDpToPixel(65);
            params.setMargins(0, 0, dp, 0);
        }
        mReplyText.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(Object o, int position) {
        try {
            Reply reply = (Reply) o;

            // Opaque black, with alpha 0xFF, used when the reply has no color string.
            @ColorInt int color = 0xFF000000;
            try {
                // An empty color string keeps the black default. A color string that cannot be
                // parsed falls back to the primary color here.
                if (!reply.getColor().isEmpty()) {
                    color = Color.parseColor(reply.getColor());
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                // Without settings, a color string that fails to parse leaves the background
                // black.
                if (mSettings != null) {
                    color = mSettings.getSettings().getStyle().getColors().getPrimary_color();
                }
            }

            // The more icon is shown and wired on every bind, and its tap reports ACTION_SETINGS
            // with this position.
            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_SETINGS, position);
                }
            });

            mReplyText.setText(reply.getMessage());

            // An empty creation string hides both the time text and the clock icon. Otherwise both
            // are shown and the text is formatted by DateTimeFormatUtils.
            if (reply.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, reply.getCreated()));
                mTimeIcon.setVisibility(View.VISIBLE);
                mTimeToGo.setVisibility(View.VISIBLE);

                ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }

            setVotingLayout(reply, position);

            mAnonUserLayout.setVisibility(View.VISIBLE);

            if (mSettings != null) {
                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

                // The scheme sets the badge background and the UID text color. DARK and BLACK use
                // the text/icon color at mAlpha for the badge, with dark-primary or plain black
                // text. All other schemes use the LighterGrey resource at mAlpha, with
                // text/icon-colored text.
                if (colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                    mAnonUserLayout.setBackgroundColor(ColorUtils.adjustAlpha(appColors.getText_icons_color(), mAlpha));
                    mAnonUID.setTextColor(appColors.getDark_primary_color());
                } else if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                    mAnonUserLayout.setBackgroundColor(ColorUtils.adjustAlpha(appColors.getText_icons_color(), mAlpha));
                    mAnonUID.setTextColor(Color.BLACK);
                } else {
                    @ColorInt int lighterGrey = ResourcesCompat.getColor(mActivity.getResources(), R.color.LighterGrey, null);
                    mAnonUserLayout.setBackgroundColor(ColorUtils.adjustAlpha(lighterGrey, mAlpha));
                    mAnonUID.setTextColor(appColors.getText_icons_color());
                }


                MessageBaseAdapter.colorizeUserIcon(mUserIcon);
                // The configured opacity is applied only here, so without settings the background
                // keeps whatever alpha the parsed string or the default had.
                color = ColorUtils.adjustAlpha(color, mSettings.getSettings().getStyle().getAppearance().getOpacity());
            }

            mReplyLayout.setBackgroundColor(color);

            // Runs after the background color is set, so anything it changes on mReplyLayout takes
            // effect last.
            reply.setStatusView(itemView, mReplyLayout);
            // String.valueOf keeps a numeric UID from reaching the setText overload that treats an
            // int as a string resource id.
            mAnonUID.setText(String.valueOf(reply.getAnonUID()));

            // Hide the respond button
            View respondLayout = itemView.findViewById(R.id.respond_layout);
            respondLayout.setVisibility(View.GONE);

            // Uses the overload without an explicit top-margin value, unlike ContentViewHolder3.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

            // Tags the view with this holder rather than the Reply.
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
