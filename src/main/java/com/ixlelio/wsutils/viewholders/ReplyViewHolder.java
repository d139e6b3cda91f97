/*
 * Binds a Reply into a list row: it loads the reply's media into the image area and fills in the
 * author name, time, score and vote controls. Taps on the author image, the more icon and the vote
 * thumbs go to the adapter's ItemClickListener with the position captured at bind time. Rows with
 * media get a long-press touch listener, a brighter image panel and a press hint; rows without
 * media get no touch listener, a faded panel and a loading-error text. The holder keeps no record
 * of the bound reply, so onViewRecycled does nothing and the image callbacks only make the row
 * visible.
 */
package com.ixlelio.wsutils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.MessageBaseAdapter;
import com.ixlelio.wsutils.touch.LoggingLongPressTouchListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Reply;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows a single reply with its image, author, time and votes.
 */

public class ReplyViewHolder extends BaseViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.as";

    private WSBaseActivity mActivity;
    private DefaultSettings mSettings;

    private MessageBaseAdapter.ItemClickListener mItemClickListener;

    private TextView mTimeToGo;

    private ImageView mVoteUp, mVoteDown, mMessageImage, mUserImage, mMoreIcon, mTimeIcon;

    private TextView mVotes, mUser;

    private View mVoteLayout, mMessageLayout;

    private boolean mHasTopMargin;

    /**
     * Unlike the header holder, no screen width is read here, because reply rows keep the layout
     * size they are inflated with.
     */
    public ReplyViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, MessageBaseAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        mItemClickListener = itemClickListener;
        mHasTopMargin = hasTopMargin;

        mMessageLayout = itemView.findViewById(R.id.main_message_layout);
        mMessageImage = itemView.findViewById(R.id.message_pic);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mVoteLayout = itemView.findViewById(R.id.vote_layout);
        mVoteUp = itemView.findViewById(R.id.vote_up);
        mVotes = itemView.findViewById(R.id.vote_number);
        mVoteDown = itemView.findViewById(R.id.vote_down);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);
        mMoreIcon = itemView.findViewById(R.id.more_icon);

    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object data, int position) {
        try {
            final Reply reply = (Reply) data;

            mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, reply.getCreated()));

            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);

            // Both callbacks set the row visible, so the row appears whether the media load
            // succeeds or fails.
            AppUtils.loadImageWithErrorHandling(mActivity, mMessageImage, reply.getMedia(), new Callback() {
                @Override
                public void onSuccess() {
                    itemView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    itemView.setVisibility(View.VISIBLE);
                }
            });

            // The media string alone decides the panel state: 0.8 alpha with the press hint when
            // present, 0.2 with the error text when empty, and the touch listener is cleared in
            // the second case so a reused holder does not keep it.
            if (!reply.getMedia().isEmpty()) {
                itemView.setOnTouchListener(new LoggingLongPressTouchListener(mItemClickListener, position));
                itemView.findViewById(R.id.message_pic_layout).setAlpha(.80f);
                ((TextView)itemView.findViewById(R.id.pic_info)).setText(R.string.message_image_press);

            } else {
                itemView.setOnTouchListener(null);
                itemView.findViewById(R.id.message_pic_layout).setAlpha(.20f);
                ((TextView)itemView.findViewById(R.id.pic_info)).setText(R.string.message_image_error_loading);
            }

            // An empty creation string hides the time and the clock; otherwise the time text is
            // written again and the clock icon is tinted only in this branch.
            if (reply.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                String fullTime = DateTimeFormatUtils.getTimeResolvedString(mActivity, reply.getCreated());
                mTimeToGo.setText(fullTime);
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }

            // The author image loads through Picasso without a callback, and its click listener
            // reports action code 3 with the bind-time position.
            Picasso.get().load(reply.getUserImage()).into(mUserImage, null);
            mUserImage.setOnClickListener(v -> {
                if (null != mItemClickListener)
                    mItemClickListener.onActionClick(v, 3, position);
            });

            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreIcon.setOnClickListener(v -> {
                if (null != mItemClickListener)
                    mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_SETINGS, position);
            });

            // The screen name is shown with the colon resource appended, for example "name"
            // followed by that string, and the view is hidden when the name is empty.
            if (reply.getUser_From_Screenname().isEmpty()) {
                mUser.setVisibility(View.GONE);
            } else {
                String user = reply.getUser_From_Screenname() + mActivity.getResources().getString(R.string.colon);
                mUser.setText(user);
                mUser.setVisibility(View.VISIBLE);
            }
            mVotes.setText(String.valueOf(reply.getScore()));
            if (!reply.isVotingEnabled()) {
                mVoteLayout.setVisibility(View.GONE);
            } else {
                // Full alpha and null listeners are restored first because holders are reused;
                // only unvoted replies then get vote listeners, so a voted row ignores taps on the
                // thumbs.
                mVoteLayout.setVisibility(View.VISIBLE);
                mVoteDown.setAlpha(1f);
                mVoteUp.setAlpha(1f);
                mVoteUp.setOnClickListener(null);
                mVoteDown.setOnClickListener(null);

                if (Reply.NOTVOTED == reply.getVote()) {
                    mVoteUp.setOnClickListener(v -> {
                        if (null != mItemClickListener)
                            mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_VOTE_UP, position);
                    });
                    mVoteDown.setOnClickListener(v -> {
                        if (null != mItemClickListener)
                            mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_VOTE_DOWN, position);
                    });
                } else {
                    // already voted: the chosen thumb stays stronger than the other one
                    if (Reply.UPVOTED == reply.getVote()) {
                        mVoteDown.setAlpha(.3137255f);
                        mVoteUp.setAlpha(.5882353f);
                    }
                    if (Reply.DOWNVOTED == reply.getVote()) {
                        mVoteDown.setAlpha(.5882353f);
                        mVoteUp.setAlpha(.3137255f);
                    }
                }

                ThemeUtils.setProminentIconColor(mVoteDown, R.drawable.icon_thumbs_down);
                ThemeUtils.setProminentIconColor(mVoteUp, R.drawable.icon_thumbs_up);
            }

            // The reply gets the whole item view and the main message layout to apply its own
            // status to the row.
            reply.setStatusView(itemView, mMessageLayout);

            itemView.findViewById(R.id.respond_layout).setVisibility(View.GONE);

            // This call passes one argument fewer than the header holder's call to setMargin.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

            itemView.setTag(this);
        } catch (NullPointerException e) {
            // Only NullPointerException is caught here; other exceptions, such as a
            // ClassCastException for data that is not a Reply, propagate to the caller.
            e.printStackTrace();
        }
    }
}
