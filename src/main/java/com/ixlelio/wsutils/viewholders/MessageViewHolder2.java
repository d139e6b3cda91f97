/*
 * Binds a Message into a list row styled as a header: it works out a background color from the
 * message, fills in the text, time, score and vote controls, and sends taps to the adapter's
 * ItemClickListener along with the position captured at bind time. Messages with media switch the
 * row to a fixed-height, screen-wide layout that shows the image and hides the reply area.
 * Messages without media wrap their content and use the color with the configured opacity.
 * mBoundMessage records which message is currently bound, so an image load that finishes after the
 * holder was rebound or recycled can be recognised and discarded.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.ixlelio.wsutils.touch.LoggingLongPressTouchListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.squareup.picasso.Callback;

/**
 * Shows a message as a list header; messages with media get a full-width image layout.
 */
public class MessageViewHolder2 extends BaseViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.ar";

    private WSBaseActivity mActivity;
    private DefaultSettings mSettings;

    private MessageBaseAdapter.ItemClickListener mItemClickListener;

    private TextView mTimeToGo;

    private ImageView mVoteUp, mVoteDown, mMessageImage, mMoreIcon, mReplyIcon, mTimeIcon;

    private TextView mVotes, mMessageText;

    private View mVoteLayout;

    private View mRootLayout, mMessageImageLayout;

    /**
     * Screen width in pixels, read once in the constructor and kept for the holder's lifetime;
     * used as the root width of media rows.
     */
    private int mWidth;

    private boolean mHasTopMargin;

    private GNTRelativeLayout mMessageLayout;

    /**
     * Set on every bind and cleared in onViewRecycled; the image callback compares it by reference
     * with the message it was started for.
     */
    private Message mBoundMessage;

    public MessageViewHolder2(View itemView, WSBaseActivity activity, boolean hasTopMargin, MessageBaseAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        mActivity = activity;
        mItemClickListener = itemClickListener;
        mHasTopMargin = hasTopMargin;

        mSettings = DefaultSettings.getInstance();

        mRootLayout = itemView.findViewById(R.id.root_layout);
        mMessageImageLayout = itemView.findViewById(R.id.message_image_layout);
        mMessageImage = itemView.findViewById(R.id.message_pic);
        mMessageLayout = itemView.findViewById(R.id.reply_header_layout);
        mMessageText = itemView.findViewById(R.id.message_header_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mVoteLayout = itemView.findViewById(R.id.vote_layout);
        mVoteUp = itemView.findViewById(R.id.vote_up);
        mVotes = itemView.findViewById(R.id.vote_number);
        mVoteDown = itemView.findViewById(R.id.vote_down);
        mReplyIcon = itemView.findViewById(R.id.reply_icon);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mMoreIcon = itemView.findViewById(R.id.more_icon);

        // Width is taken from the default display's metrics through the activity's window manager,
        // so the activity must already be usable when the holder is created.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onViewRecycled() {
        // Clearing the reference makes any image callback still pending for the old message see a
        // mismatch and blank the image instead of touching this row.
        mBoundMessage = null;
    }

    @Override
    public void onBindViewHolder(Object data, int position) {
        try {
            final Message message = (Message) data;
            mBoundMessage = message;
            // Opaque black is the default when the color string is empty; if parsing throws, the
            // theme's primary color replaces it, or black stays when no settings instance exists.
            int colorParsed = 0xFF000000;
            try {
                if (!message.getColor().isEmpty())
                    colorParsed = Color.parseColor(message.getColor());
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                if (null != mSettings) {
                    colorParsed = mSettings.getSettings().getStyle().getColors().getPrimary_color();
                }
            }

            // The position is captured by the lambda at bind time, so a tap reports the row's
            // position as of the last bind, not as of the tap.
            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreIcon.setOnClickListener(v -> {
                if (null != mItemClickListener)
                    mItemClickListener.onActionClick(v, MessageBaseAdapter.ACTION_SETINGS, position);
            });

            mMessageLayout.setBackgroundColor(colorParsed);

            ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);

            mReplyIcon.setVisibility(View.GONE);

            mMessageText.setText(message.getMessage());

            // An empty creation string hides both the time text and the clock icon rather than
            // showing a blank time.
            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                String fullTime = DateTimeFormatUtils.getTimeResolvedString(mActivity, message.getCreated());
                mTimeToGo.setText(fullTime);
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
            }

            mVotes.setText(String.valueOf(message.getScore()));

            itemView.setOnClickListener(v -> {
                if (null != mItemClickListener)
                    mItemClickListener.onItemClick(v, position);
            });

            // Alpha and listeners are reset before the vote state is applied because holders are
            // reused; otherwise a previous binding's dimmed thumbs or active listeners would
            // remain. Only unvoted messages get listeners, so an already voted row ignores taps on
            // the thumbs.
            if (!message.isVotingEnabled()) {
                mVoteLayout.setVisibility(View.GONE);
            } else {
                mVoteLayout.setVisibility(View.VISIBLE);
                mVoteDown.setAlpha(1f);
                mVoteUp.setAlpha(1f);
                mVoteUp.setOnClickListener(null);
                mVoteDown.setOnClickListener(null);

                if (Message.NOTVOTED == message.getVote()) {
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
                    if (Message.UPVOTED == message.getVote()) {
                        mVoteDown.setAlpha(.3137255f);
                        mVoteUp.setAlpha(.5882353f);
                    }
                    if (Message.DOWNVOTED == message.getVote()) {
                        mVoteDown.setAlpha(.5882353f);
                        mVoteUp.setAlpha(.3137255f);
                    }
                }

                ThemeUtils.setProminentIconColor(mVoteDown, R.drawable.icon_thumbs_down);
                ThemeUtils.setProminentIconColor(mVoteUp, R.drawable.icon_thumbs_up);
            }

            final RelativeLayout relativeLayout;
            RelativeLayout.LayoutParams lp;

            // The root's layout params are cast to RecyclerView.LayoutParams, which holds only
            // while the root view is the item attached to a RecyclerView; the height comes from
            // the list_item_200dp dimension and the width from mWidth.
            if (!message.getMedia().isEmpty()) {

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mRootLayout.getLayoutParams();
                params.height = (int) mActivity.getResources().getDimension(R.dimen.list_item_200dp);
                params.width = mWidth;
                mRootLayout.setLayoutParams(params);

                itemView.findViewById(R.id.reply_layout).setVisibility(View.GONE);

                mMessageImageLayout.setVisibility(View.VISIBLE);

                // The header turns transparent so the loaded image behind it is not covered by the
                // message color.
                mMessageLayout.setBackgroundColor(Color.TRANSPARENT);
                // On success for the still-bound message the header text is cleared so the image
                // stands alone; for a different message the drawable is removed instead. A failed
                // load leaves the text in place.
                AppUtils.loadImageWithErrorHandling(mActivity, mMessageImage, message.getMedia(), new Callback() {
                    @Override
                    public void onSuccess() {
                        // A late load for a message this holder no longer shows is dropped.
                        if (mBoundMessage != message) {
                            mMessageImage.setImageDrawable(null);
                            return;
                        }
                        mMessageText.setText("");
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                // Media rows get a long-press touch listener carrying the bind-time position; the
                // other branch sets it to null so a reused holder does not keep it.
                itemView.setOnTouchListener(new LoggingLongPressTouchListener(mItemClickListener, position));

                relativeLayout = itemView.findViewById(R.id.reply_layout);
                lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();

                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.message_header_text);
            } else {

                // Fresh wrap-content params replace the fixed height and width a previous media
                // binding may have left on the root.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mRootLayout.setLayoutParams(params);

                mMessageImageLayout.setVisibility(View.GONE);

                // Opacity is applied only when settings exist; without them the parsed color keeps
                // its own alpha.
                if (null != mSettings)
                    colorParsed = ColorUtils.adjustAlpha(colorParsed, mSettings.getSettings().getStyle().getAppearance().getOpacity());

                mMessageLayout.setBackgroundColor(colorParsed);

                itemView.setOnTouchListener(null);

                relativeLayout = itemView.findViewById(R.id.reply_layout);
                lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();

                lp.addRule(RelativeLayout.BELOW, R.id.main_message_layout);
                relativeLayout.setVisibility(View.VISIBLE);
            }
            // Both branches modify the same reply_layout params, and writing them back here makes
            // the added rule take effect.
            relativeLayout.setLayoutParams(lp);

            message.setStatusView(itemView, mMessageLayout);

            itemView.findViewById(R.id.respond_layout).setVisibility(View.GONE);

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1, false);

            // Storing the holder as the view's tag lets code that has only the view get back to
            // this holder.
            itemView.setTag(this);
        } catch (Exception e) {
            // Any exception during binding, including a ClassCastException for data that is not a
            // Message, is printed and the row is left as far as binding had got.
            e.printStackTrace();
        }
    }
}
