/*
 * Renders a Content item as a song row with title, artist, background image, an optional list
 * position, and an optional vote share with a vote button. Play and store buttons appear only when
 * the content has the matching URLs. Flags fixed at construction decide which parts appear for
 * every row this holder binds: ordered, voteable, top margin and total votes. Row and play clicks
 * first pass through PurchaseUtils.checkIfPurchased and reach the listener only from the purchased
 * or not-purchasable callbacks. Vote and store clicks go straight to the listener with an action
 * code and the position.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;

import java.util.Locale;

public class SongViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.ac";

    //GUI

    private TextView mSongTitle, mArtistName;
    private TextView mSongPosition;
    private TextView mVoteTextView, mVoteButton;
    private View mVoteLayout;
    private final View mPlayButton, mItunesBuy, mAmazonBuy, mBuyLayout;
    private final ImageView mPlayIcon;
    private final View mLoadingIcon;
    private final EqualizerView mEqualizer;
    public ImageView mBackgroundImage;
    public View mBackgroundOverlay;

    //Other
    private boolean mHasTopMargin,mIsOrdered,mIsVoteable;
    ContentAdapter.ItemClickListener mItemClickListener;
    private WSBaseActivity mActivity;
    private DefaultSettings mSettings;
    /**
     * This is the denominator for every row's vote percentage. A holder keeps the total it was
     * built with for all later binds.
     */
    private int mTotalVotes;
    private int mTopMargin;

    public SongViewHolder(View itemView,
                          WSBaseActivity activity,
                          boolean isOrdered,
                          boolean isVoteable,
                          boolean hasTopMargin,
                          int topMargin,
                          ContentAdapter.ItemClickListener onItemClickListener,
                          int totalVotes) {

        super(itemView);

        this.mActivity = activity;
        this.mIsOrdered = isOrdered;
        this.mIsVoteable = isVoteable;
        this.mHasTopMargin = hasTopMargin;
        this.mTopMargin = topMargin;
        this.mItemClickListener = onItemClickListener;
        this.mTotalVotes = totalVotes;
        this.mSettings = DefaultSettings.getInstance();

        mSongTitle = itemView.findViewById(R.id.song_title);
        mArtistName = itemView.findViewById(R.id.artist_name);
        mSongPosition = itemView.findViewById(R.id.position);
        mBackgroundImage = itemView.findViewById(R.id.image);
        mBackgroundOverlay = itemView.findViewById(R.id.background_overlay);
        mVoteTextView = itemView.findViewById(R.id.votes);
        mVoteButton = itemView.findViewById(R.id.vote_button);
        mVoteLayout = itemView.findViewById(R.id.vote_layout);
        mEqualizer = itemView.findViewById(R.id.equalizer_view);
        mPlayButton = itemView.findViewById(R.id.action_play);
        mItunesBuy = itemView.findViewById(R.id.itunes_buy);
        mAmazonBuy = itemView.findViewById(R.id.amazon_buy);
        mPlayIcon = itemView.findViewById(R.id.stream_play_icon);
        mLoadingIcon = itemView.findViewById(R.id.stream_loading_icon);
        mBuyLayout = itemView.findViewById(R.id.buy_layout);

        // On the black color scheme the equalizer bars take the primary color.
        if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
            mEqualizer.setBarColor(mSettings.getSettings().getStyle().getColors().getPrimary_color());
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object data, int position) {

        // The cast is outside the try, so a non-Content item throws before any view is bound and
        // before the tag is set.
        final Content content = (Content) data;

        try {

            AppUtils.setText(this.mSongTitle, content.getTitle());
            AppUtils.setText(this.mArtistName, content.getSubtitle());
            AppUtils.loadImageWithLightPlaceholder(mActivity, mBackgroundImage, content.getImage());

            if (mIsOrdered) {
                // The position is shown one-based, so adapter position 0 is formatted into
                // list_position as 1.
                this.mSongPosition.setText(mActivity.getString(R.string.list_position, (position + 1)));
                this.mSongPosition.setVisibility(View.VISIBLE);
            } else {
                this.mSongPosition.setVisibility(View.GONE);
            }

            if (this.mIsVoteable) {
                this.mVoteLayout.setVisibility(View.VISIBLE);

                // Example: 25 votes out of a total of 200 gives 0.125 × 100 = 12.5, shown as
                // "12.5" followed by the percentage sign string. The default locale may use a
                // comma as the separator. With a total of 0, float division yields Infinity or NaN
                // instead of throwing.
                float votePercentage = (((float) content.getVoting().getCount()) / mTotalVotes) * 100;

                String voteString = String.format(Locale.getDefault(), "%.1f", votePercentage) + mActivity.getResources().getString(R.string.percentage_sign);

                this.mVoteTextView.setText(voteString);

                // Holders are recycled, so both branches set the text and the listener. Clearing
                // the listener here stops a button reused from an unvoted row from still sending
                // votes.
                if (content.getVoting().getVoted() == 1) {
                    this.mVoteButton.setOnClickListener(null);
                    this.mVoteButton.setText(mActivity.getString(R.string.already_voted));
                }

                else {
                    this.mVoteButton.setText(mActivity.getString(R.string.vote));
                    this.mVoteButton.setOnClickListener(view -> {
                        if (null != mItemClickListener) {
                            mItemClickListener.onActionClick(view, ContentAdapter.ACTION_VOTE, position);
                        }
                    });
                }

            } else {
                this.mVoteLayout.setVisibility(View.GONE);
            }

            // A row click reaches onItemClick only when the content is purchased or not
            // purchasable. In the not-purchased case nothing is forwarded from here.
            itemView.setOnClickListener(view -> {
                PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onItemClick(view, position);
                    }

                    @Override
                    public void onNotPurchased() {

                    }

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onItemClick(view, position);
                    }
                });

            });

            // Play clicks pass through the same purchase check and report action code 1 with the
            // position.
            mPlayButton.setOnClickListener(view -> {
                PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onActionClick(view, 1, position);
                    }

                    @Override
                    public void onNotPurchased() {

                    }

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onActionClick(view, 1, position);
                    }
                });
            });


            // A non-null result from containsURL means the URL is present. Each store button is
            // shown and wired only then, and hidden otherwise.
            if (null != content.containsURL("amazon_buy")) {
                mAmazonBuy.setVisibility(View.VISIBLE);

                mAmazonBuy.setOnClickListener(view -> {
                    if (null != mItemClickListener) {
                        mItemClickListener.onActionClick(view, ContentAdapter.ACTION_AMAZON, position);
                    }
                });

            } else {
                mAmazonBuy.setVisibility(View.GONE);
            }

            if (null != content.containsURL("itunes_buy")) {
                mItunesBuy.setVisibility(View.VISIBLE);

                mItunesBuy.setOnClickListener(view -> {
                    if (null != mItemClickListener) {
                        mItemClickListener.onActionClick(view, ContentAdapter.ACTION_ITUNES, position);
                    }
                });

            } else {
                mItunesBuy.setVisibility(View.GONE);
            }

            // With a preview available, the loading icon and equalizer are reset to INVISIBLE on
            // each bind. They keep their layout space but show no state from a previously bound
            // row.
            if (null != content.containsURL("audio_preview")) {
                mPlayButton.setVisibility(View.VISIBLE);
                mLoadingIcon.setVisibility(View.INVISIBLE);
                mEqualizer.setVisibility(View.INVISIBLE);

            } else {
                mPlayButton.setVisibility(View.GONE);
            }

            // The buy layout is hidden only when all three URLs are absent. If any one is present,
            // it stays visible.
            if (null == content.containsURL("audio_preview") && null == content.containsURL("itunes_buy") && null == content.containsURL("amazon_buy")) {
                mBuyLayout.setVisibility(View.GONE);
            } else {
                mBuyLayout.setVisibility(View.VISIBLE);
            }

            // Multiplying by white keeps the icon's own colors while replacing any color filter
            // set on that drawable before.
            if (mPlayIcon.getDrawable() != null) {
                mPlayIcon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }

            // Unlike the other holders, this overload also passes the configured top margin value.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag is set outside the try, so the view is tagged even when the bind stopped early.
        itemView.setTag(this);
    }
}
