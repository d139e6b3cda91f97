/*
 * Binds a Message to a list row that shows its text, creation time, anonymous user id, vote
 * buttons and an optional media image. The constructor looks up every child view once and records
 * the screen width in pixels. onBindViewHolder then sets each view's content, colours and layout
 * from the message and the shared DefaultSettings theme. It also wires click listeners that report
 * actions, with the bound position, to the ItemClickListener. onViewRecycled cancels any pending
 * Picasso load into the image view. Because rows are reused, most conditions set visibility,
 * listeners and layout params in both branches.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MessageViewHolder3 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.bd";
    private WSBaseActivity mActivity;

    private ImageView mMoreIcon;
    private TextView mTimeToGo;
    private View mVoteUp;
    private View mVoteDown;
    private ImageView mTimeIcon;
    private TextView mMessageText;
    private View mMessageImageLayout;
    private ImageView mMessageImage;
    private RelativeLayout mMessageLayout;
    /**
     * Passed to BaseListAdapter.setMargin at the end of every bind.
     */
    private boolean mHasTopMargin;
    private MessageBaseAdapter.ItemClickListener mItemClickListener;
    private View mRootLayout;
    /**
     * Screen width in pixels, read once in the constructor and used as the row width when the
     * message has media.
     */
    private int mWidth;
    private LinearLayout mAnonUserLayout;
    private ImageView mUserIcon;
    private TextView mAnonUID;
    private DefaultSettings mSettings;
    private View mReplyLayout;
    /**
     * Alpha factor applied to the anonymous user badge background in every colour scheme.
     */
    private float mAlpha = 0.6f;

    public MessageViewHolder3(View rootView, WSBaseActivity activity,
                              boolean hasTopMargin, MessageBaseAdapter.ItemClickListener itemClickListener) {
        super(rootView);
        this.mActivity = activity;
        mSettings = DefaultSettings.getInstance();
        this.mItemClickListener = itemClickListener;
        this.mHasTopMargin = hasTopMargin;
        mRootLayout = rootView.findViewById(R.id.root_layout);
        mMessageImageLayout = rootView.findViewById(R.id.message_image_layout);
        mMessageImage = rootView.findViewById(R.id.message_pic);
        mMessageLayout = rootView.findViewById(R.id.reply_header_layout);
        mMessageText = rootView.findViewById(R.id.message_header_text);
        mTimeToGo = rootView.findViewById(R.id.time_to_go);
        mTimeIcon = rootView.findViewById(R.id.clock);
        mVoteUp = rootView.findViewById(R.id.vote_up);
        mVoteDown = rootView.findViewById(R.id.vote_down);
        mAnonUserLayout = rootView.findViewById(R.id.anon_user_layout);
        mUserIcon = rootView.findViewById(R.id.user_icon);
        mAnonUID = rootView.findViewById(R.id.anon_uid);
        mMoreIcon = rootView.findViewById(R.id.more_icon);
        mReplyLayout = rootView.findViewById(R.id.reply_layout);
        // The width comes from the activity's default display metrics, so every bind of this
        // holder uses the width measured when the holder was created.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onViewRecycled() {
        try {
            // Stops a Picasso request still in flight for this image view, so a late result is not
            // drawn into a row that now shows another message; any failure is only printed.
            Picasso.get().cancelRequest(mMessageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(Object item, int position) {
        // Any exception in the bind is printed and the remaining steps are skipped, so the row
        // keeps whatever state the steps before the failure left.
        try {
            final Message message = (Message) item;
            // Black when the message has no colour. A colour that cannot be parsed falls back
            // to the theme primary colour.
            int primaryColor = Color.BLACK;
            try {
                if (!message.getColor().isEmpty()) {
                    primaryColor = Color.parseColor(message.getColor());
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                e.printStackTrace();
                // Without settings, an unparsable colour leaves the black default.
                if (mSettings != null) {
                    primaryColor = mSettings.getSettings().getStyle().getColors().getPrimary_color();
                }
            }

            ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            mMoreIcon.setVisibility(View.VISIBLE);
            // action 2: more options
            mMoreIcon.setOnClickListener((view) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_SETINGS, position);
                }
            });

            mMessageText.setText(message.getMessage());

            // An empty creation string hides both the clock icon and the time text instead of
            // formatting nothing.
            if (!message.getCreated().isEmpty()) {
                mTimeToGo.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, message.getCreated()));
                mTimeIcon.setVisibility(View.VISIBLE);
                mTimeToGo.setVisibility(View.VISIBLE);
                ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            } else {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            }
            VotingViewHolder votingViewHolder = new VotingViewHolder(itemView, message);
            // action 0: vote up
            mVoteUp.setOnClickListener((view) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(view, MessageBaseAdapter.ACTION_VOTE_UP, position);
                    // The button is disabled only when a listener exists to receive the vote.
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
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();
            // Without voting, the text gets 10dp top and right margins and a 20dp bottom margin;
            // with voting, it gets only a 65dp right margin and zero elsewhere.
            if (!message.isVotingEnabled()) {
                int px = AppUtils.convertDpToPixel(10);
                layoutParams.setMargins(0, px, px, AppUtils.convertDpToPixel(20));
            } else {
                layoutParams.setMargins(0, 0, AppUtils.convertDpToPixel(65), 0);
            }
            // The params are set back on the view so the new margins trigger a layout.
            mMessageText.setLayoutParams(layoutParams);

            mAnonUserLayout.setVisibility(View.VISIBLE);
            int anonUserBackgroundColor;
            // Each colour scheme picks its own badge colours. DARK uses the text/icons colour at
            // 60% alpha with dark primary text, and BLACK uses the same background with black
            // text. Any other scheme uses LighterGrey at 60% alpha with the text/icons colour for
            // the text. With no settings, the badge keeps the colours of an earlier bind.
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

            // A message with media gets a fixed-height row (list_item_200dp) at full screen width,
            // a visible image area and a transparent header background, so the image shows behind
            // the text.
            if (!message.getMedia().isEmpty()) {

                RecyclerView.LayoutParams layoutParams1 = ((RecyclerView.LayoutParams) mRootLayout.getLayoutParams());
                layoutParams1.height = (int) mActivity.getResources().getDimension(R.dimen.list_item_200dp);
                layoutParams1.width = mWidth;
                mRootLayout.setLayoutParams(layoutParams1);
                mMessageImageLayout.setVisibility(View.VISIBLE);
                mMessageLayout.setBackgroundColor(0x00000000);

                AppUtils.loadImageWithErrorHandling(mActivity, mMessageImage, message.getMedia(),
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Once the image has loaded, the text is cleared, so it
                                        // stays visible only while loading or after a failure; the
                                        // next bind sets it again.
                                        mMessageText.setText("");
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                // A long press on the image is reported through LoggingLongPressTouchListener with
                // this bind's position.
                mMessageImageLayout.setOnTouchListener(new LoggingLongPressTouchListener(
                        mItemClickListener, position));
            } else {
                // Fresh wrap_content params replace the fixed height and width that an earlier
                // media bind may have set on this reused row.
                RecyclerView.LayoutParams layoutParams1 = new RecyclerView.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mRootLayout.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mReplyLayout.getLayoutParams();
                // Places the reply layout under main_message_layout when no image area sits
                // between them.
                layoutParams2.addRule(RelativeLayout.BELOW, R.id.main_message_layout);
                itemView.findViewById(R.id.reply_layout).setLayoutParams(layoutParams2);

                mMessageImageLayout.setVisibility(View.GONE);

                // The header takes the message colour with the theme opacity applied as its alpha.
                if (mSettings != null) {
                    primaryColor = ColorUtils.adjustAlpha(primaryColor,
                            mSettings.getSettings().getStyle().getAppearance().getOpacity());
                }
                mMessageLayout.setBackgroundColor(primaryColor);
                // Removes the long-press listener left by an earlier media bind.
                mMessageImageLayout.setOnTouchListener(null);
            }
            MessageBaseAdapter.colorizeUserIcon(mUserIcon);
            message.setStatusView(itemView, mMessageLayout);

            mAnonUID.setText(String.valueOf(message.getAnonUID()));
            // The respond area is hidden for every message in this holder.
            itemView.findViewById(R.id.respond_layout).setVisibility(View.GONE);

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // Tags the row with the holder itself, not with the message.
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
