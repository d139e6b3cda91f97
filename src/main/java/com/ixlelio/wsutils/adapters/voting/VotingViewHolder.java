/*
 * Drives the vote controls inside a message row. It looks up the vote views in the given item
 * view, shows or hides them according to the message's voting flag, and, when they are shown,
 * fills in the score and dims and locks the thumbs to match any vote already cast. The constructor
 * runs these steps in a fixed order and returns early once the layout is hidden, so reset, score
 * and icons are only touched for messages with voting enabled. setVotingClickListeners is called
 * separately with the row position, so taps are routed to a MessageListAdapter2 listener.
 */
package com.ixlelio.wsutils.adapters.voting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.MessageListAdapter2;
import com.ixlelio.wsutils.objects.Message;

public class VotingViewHolder {

    private static final String TAG = VotingViewHolder.class.getCanonicalName();

    private MessageListAdapter2.ItemClickListener mItemClickListener;
    private ImageView mVoteDown;
    private View      mVoteLayout;
    private ImageView mVoteUp;
    private TextView  mVotes;
    private View      mItemView;
    private Message   mMessage;

    public VotingViewHolder(View aItemView, Message aMessage) {
        mItemView = aItemView;
        mMessage = aMessage;
        inflateVotingLayout();

        // isEnabled first sets the layout's visibility from the message, then reads it back, so a
        // message with voting disabled stops here with the layout hidden.
        if (!isEnabled())
            return;

        // Reset runs before setVoting so that dimming or disabling left on these views from an
        // earlier bind is cleared before the current vote is applied.
        resetParams();
        setVoting();
        setIcons();
    }

    private void checkVotingLayoutVisibility() {
        int visibility = mMessage.isVotingEnabled() ? View.VISIBLE : View.GONE;
        mVoteLayout.setVisibility(visibility); // show voting if enabled otherwise hide it
    }

    private void inflateVotingLayout() {
        if (mItemView != null) {
            // The vote views are looked up by id once, here, and kept in fields for the later
            // steps.
            mVoteLayout = mItemView.findViewById(R.id.vote_layout);
            mVoteUp = mItemView.findViewById(R.id.vote_up);
            mVotes = mItemView.findViewById(R.id.vote_number);
            mVoteDown = mItemView.findViewById(R.id.vote_down);
        }
    }

    private boolean isEnabled() {
        checkVotingLayoutVisibility();
        return isVotingLayoutEnabled();
    }

    private boolean isVotingLayoutEnabled() {
        // Enabled means visible; it relies on checkVotingLayoutVisibility having just set the
        // visibility.
        return mVoteLayout.getVisibility() == View.VISIBLE;
    }

    private void resetParams() {
        mVoteDown.setAlpha(1.0F);
        mVoteUp.setAlpha(1.0F);
        mVoteUp.setEnabled(true);
        mVoteDown.setEnabled(true);
    }

    private void setIcons() {
        ThemeUtils.setProminentIconColor(mVoteDown, R.drawable.icon_thumbs_down);
        ThemeUtils.setProminentIconColor(mVoteUp, R.drawable.icon_thumbs_up);
    }

    private void setVoting() {
        mVotes.setText(String.valueOf(mMessage.getScore()));

        // vote: 0 = none, 1 = up, -1 = down
        if (mMessage.getVote() != Message.NOTVOTED) {
            // For example, an up vote leaves the up thumb at 0.6 alpha and the down thumb at 0.3,
            // so the chosen direction stands out.
            if (Message.UPVOTED == mMessage.getVote()) {
                mVoteDown.setAlpha(0.3F);
                mVoteUp.setAlpha(0.6F);
            }

            if (Message.DOWNVOTED == mMessage.getVote()) {
                mVoteDown.setAlpha(0.6F);
                mVoteUp.setAlpha(0.3F);
            }

            // Once any vote exists, both buttons are disabled, so a second vote cannot be sent
            // from this row.
            mVoteUp.setEnabled(false);
            mVoteDown.setEnabled(false);
        }
    }

    public void setVotingClickListeners(MessageListAdapter2.ItemClickListener itemClickListener, int position) {
        mItemClickListener = itemClickListener;

        // action 0 = vote up, action 1 = vote down
        mVoteUp.setOnClickListener((v) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, MessageListAdapter2.ACTION_VOTE_UP, position);
            }
            mVoteUp.setEnabled(false);
        });

        mVoteDown.setOnClickListener((v) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, MessageListAdapter2.ACTION_VOTE_DOWN, position);
            }
            mVoteDown.setEnabled(false);
        });
    }
}
