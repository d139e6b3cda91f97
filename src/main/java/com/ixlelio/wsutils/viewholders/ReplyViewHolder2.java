/*
 * Binds a Reply into a message cell. The background comes from the reply's colour string, falls
 * back to the theme's primary colour when that string cannot be parsed, and then has its alpha
 * scaled by the configured opacity. The bind fills the time, text, score, avatar and author. It
 * wires the more, avatar and vote controls to report actions with the bound position, and shows or
 * hides the vote column while moving the text margins to match. Finally the reply sets its status
 * view, the respond section is hidden, and margin and tag are applied. Any exception stops the
 * remaining steps and is printed.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Reply;
import com.squareup.picasso.Picasso;

public class ReplyViewHolder2 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.at";
    private WSBaseActivity mActivity;
    private MessageBaseAdapter.ItemClickListener mItemClickListener;
    /**
     * Every use in the bind checks this for null; when it is null, the primary-colour fallback and
     * the opacity adjustment are both skipped.
     */
    private DefaultSettings mSettings;

    // indicates if a special inset should be shown
    // usually applied to the first section entry respectively
    private boolean mHasTopMargin;

    // cell layout
    private GNTRelativeLayout mMessageLayout;

    // actual content
    private TextView mReplyText;
    private TextView mTimeToGo;

    // optional up- and downvote field
    private View mVoteLayout;
    private ImageView mVoteUp;
    private TextView mVotes;
    private ImageView mVoteDown;

    private ImageView mTimeIcon;
    private ImageView mMoreIcon;

    private ImageView mUserImage;
    private TextView mUser;

    public ReplyViewHolder2(@NonNull View itemView, WSBaseActivity activity, boolean hasTopMargin,
                            MessageBaseAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mItemClickListener = itemClickListener;
        this.mHasTopMargin = hasTopMargin;
        this.mSettings = DefaultSettings.getInstance();

        mMessageLayout = itemView.findViewById(R.id.reply_layout);
        mReplyText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);

        mVoteLayout = itemView.findViewById(R.id.vote_layout);
        mVoteUp = itemView.findViewById(R.id.vote_up);
        mVotes = itemView.findViewById(R.id.vote_number);
        mVoteDown = itemView.findViewById(R.id.vote_down);

        mTimeIcon = itemView.findViewById(R.id.clock);
        mMoreIcon = itemView.findViewById(R.id.more_icon);

        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);
        mTimeIcon = itemView.findViewById(R.id.clock);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        try {
            Reply reply = (Reply) data;

            //  background
            int backgroundColor = Color.BLACK;
            // Black is used for an empty colour string. It also stays the result when parsing
            // fails and no settings are available.
            try {
                backgroundColor = reply.getColor().isEmpty() ? Color.BLACK :
                        Color.parseColor(reply.getColor());
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                // Either exception from parsing replaces the background with the theme's primary
                // colour.
                e.printStackTrace();
                if (mSettings != null) {
                    int primaryColor = mSettings.getSettings().getStyle().getColors()
                            .getPrimary_color();
                    backgroundColor = primaryColor;
                }
            }
            // Opacity is applied after the fallback, so parsed, default and fallback colours all
            // get the same alpha adjustment.
            if (mSettings != null) {
                // Adjust to app settings's opacity
                backgroundColor = ColorUtils.adjustAlpha(backgroundColor, mSettings.getSettings()
                        .getStyle().getAppearance().getOpacity());
            }

            mMessageLayout.setBackgroundColor(backgroundColor);

            // Both icons are set and tinted on every bind.
            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);

            mMoreIcon.setVisibility(View.VISIBLE);
            // Reports ACTION_SETINGS with the bound position; with a null listener the click does
            // nothing.
            mMoreIcon.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_SETINGS, position);
                }
            });

            // message text and timestamp
            if (reply.getCreated().isEmpty()) {
                // Without a creation time, the time text and clock icon are hidden together. The
                // else branch shows both again, which restores them on a recycled cell.
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                String originalTimeTextSpan = DateTimeFormatUtils.getTimeResolvedString(mActivity, reply.getCreated());
                mTimeToGo.setText(originalTimeTextSpan);
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
            }

            AppUtils.setText(mReplyText, reply.getMessage());
            mVotes.setText(String.valueOf(reply.getScore()));

            Picasso.get().load(reply.getUserImage()).into(mUserImage, null);
            // Avatar clicks report action code 3 with the bound position.
            mUserImage.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, 3, position);
                }
            });

            // An empty screen name hides the author label; otherwise it shows the name followed by
            // the colon string.
            if (reply.getUser_From_Screenname().isEmpty()) {
                mUser.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(reply.getUser_From_Screenname())
                        .append(mActivity.getResources().getString(R.string.colon));
                mUser.setText(sb.toString());
                mUser.setVisibility(View.VISIBLE);
            }

            // show or hide voting options
            if (!reply.isVotingEnabled()) {
                // Without voting the text gets 20dp margins on left, top and bottom and 10dp on
                // the right. With voting it gets 20dp left, 15dp top and bottom and 65dp right.
                mVoteLayout.setVisibility(View.GONE);
                // The cast requires the text view's parent to be a RelativeLayout; any other
                // parent throws, and the bind stops in the catch.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mReplyText.getLayoutParams();
                int deviceDepPadding = AppUtils.convertDpToPixel(20);
                params.setMargins(deviceDepPadding, deviceDepPadding, AppUtils.convertDpToPixel(10), deviceDepPadding);
                mReplyText.setLayoutParams(params);
            } else {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mReplyText.getLayoutParams();
                int leftPadding = AppUtils.convertDpToPixel(20);
                int topPadding = AppUtils.convertDpToPixel(15);
                int rightPadding = AppUtils.convertDpToPixel(65);
                int bottomPadding = AppUtils.convertDpToPixel(15);

                params.setMargins(leftPadding, topPadding, rightPadding, bottomPadding);
                mReplyText.setLayoutParams(params);

                mVoteLayout.setVisibility(View.VISIBLE);

                //reset
                mVoteDown.setAlpha(1f);
                mVoteUp.setAlpha(1f);
                // Alphas and listeners are reset first because cells are reused. Without this, a
                // cell reused for an already voted reply would keep the dimming or vote clicks of
                // an earlier reply.
                mVoteUp.setOnClickListener(null);
                mVoteDown.setOnClickListener(null);

                // A vote value matching none of the three constants leaves both buttons at full
                // alpha with no listeners.
                int vote = reply.getVote();

                // not voted yet
                if (vote == Reply.NOTVOTED) {
                    // Only an unvoted reply gets clickable buttons, which report ACTION_VOTE_UP or
                    // ACTION_VOTE_DOWN; after a vote both stay inert.
                    mVoteUp.setOnClickListener(view -> {
                        if (mItemClickListener != null) {
                            mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_VOTE_UP, position);
                        }
                    });
                    mVoteDown.setOnClickListener(view -> {
                        if (mItemClickListener != null) {
                            mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_VOTE_DOWN, position);
                        }
                    });
                } else {
                    //upvoted
                    if ((Reply.UPVOTED == vote)) {
                        // The chosen direction gets a higher alpha than the other, and both stay
                        // below full opacity.
                        mVoteDown.setAlpha(0.3137255f);
                        mVoteUp.setAlpha(0.5882353f);
                    }
                    //downvoted
                    if ((Reply.DOWNVOTED == vote)) {
                        mVoteDown.setAlpha(0.5882353f);
                        mVoteUp.setAlpha(0.3137255f);
                    }
                }
                // Both thumb icons are set and tinted whatever the vote state.
                ThemeUtils.setProminentIconColor(mVoteDown, R.drawable.icon_thumbs_down);
                ThemeUtils.setProminentIconColor(mVoteUp, R.drawable.icon_thumbs_up);
            }

            // Delegates to the Reply, passing the whole row and the coloured message layout.
            reply.setStatusView(itemView, mMessageLayout);

            // hide the respond section
            itemView.findViewById(R.id.respond_layout).setVisibility(View.GONE);

            // margin
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // Unlike the order holders, margin and tag are inside the try here, so a failed bind
            // skips both.
            itemView.setTag(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {

    }
}
