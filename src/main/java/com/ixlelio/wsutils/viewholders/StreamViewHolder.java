/*
 * Binds a Content item as a playable stream row: a rounded cover, title and subtitle, colours
 * taken from the DefaultSettings style, and a play area that shows a loading wheel, an animated
 * equalizer or a play icon. A tap on the row and a tap on the play button both pass through
 * PurchaseUtils.checkIfPurchased. Purchased or non-purchasable content then reaches onItemClick or
 * onActionClick with action 1. The constructor applies the BLACK scheme once, and each bind
 * re-applies the background and colours because rows are recycled.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class StreamViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.l";
    private boolean mIsOrdered;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private ItemClickListener mItemClickListener;

    private ImageView mImage;
    private TextView mStreamTitle;
    private TextView mStreamSubTitle;
    private TextView mRadioPosition;

    private View mPlayButton;
    private ImageView mPlayIcon;
    private GNTProgressWheel mLoadingIcon;
    private EqualizerView mEqualizer;

    /**
     * Settings singleton fetched once at construction; every colour choice below reads it.
     */
    private DefaultSettings mSettings;

    public StreamViewHolder (View rootView, WSBaseActivity activity, boolean hasTopMargin,
                             int topMargin, ItemClickListener clickListener) {
        super (rootView);
        mActivity = activity;
        mIsOrdered = false;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = clickListener;
        mTopMargin = topMargin;

        mSettings = DefaultSettings.getInstance();

        mImage = rootView.findViewById (R.id.image);
        mPlayIcon = rootView.findViewById (R.id.stream_play_icon);
        mLoadingIcon = rootView.findViewById (R.id.stream_loading_icon);
        mStreamTitle = rootView.findViewById (R.id.stream_title);
        mStreamSubTitle = rootView.findViewById (R.id.stream_sub_title);
        mEqualizer = rootView.findViewById (R.id.equalizer_view);
        mPlayButton = rootView.findViewById (R.id.action_play);

        // The colour is resolved up front but applied only when the scheme is BLACK.
        int color = ResourcesCompat.getColor (mActivity.getResources (), R.color.BlackTransparentAA, null);

        // The guard lets construction finish when the settings lack an appearance or colour
        // scheme.
        try {
            if (mSettings != null && mSettings.getSettings ().getStyle () != null) {
                if (mSettings.getSettings ().getStyle ().getAppearance ().getColor_scheme ().equals (DefaultSettings.ColorScheme.BLACK)) {
                    mEqualizer.setBarColor (Color.WHITE);
                    rootView.setBackgroundColor (color);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    public void onBindViewHolder (Object obj, final int position) {
        final Content content = (Content) obj;

        try {
            // The cover is cleared first, so content with an empty image string shows no picture
            // instead of the previous row's cover.
            mImage.setImageBitmap(null);

            // Corner radius 25 with margin 0, resized to a square of the list item height.
            RoundedCornersTransformation roundTransformation = new RoundedCornersTransformation(25, 0);

            int size = (int) mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
            if (!content.getImage().isEmpty()) {
                Picasso.get().load(content.getImage())
                        .transform(roundTransformation).resize(size, size).into(mImage, null);
            }

            // The background is set on every bind so a recycled row drops its previous colour.
            // This chain does not test the style for null, so a null style throws here and the
            // catch skips everything after it.
            if (mSettings != null && mActivity != null) {
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme()
                        .equals(DefaultSettings.ColorScheme.BLACK)) {
                    int color = ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparentAA, null);
                    itemView.setBackgroundColor(color);
                } else {
                    itemView.setBackgroundColor(ThemeUtils.getBackgroundColor(mActivity, false));
                }
            }

            AppUtils.setText(mStreamTitle, content.getTitle());
            AppUtils.setText(mStreamSubTitle, content.getSubtitle());

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

            ThemeUtils.setTitleTextColor(mStreamTitle);
            ThemeUtils.setSubTitleTextColor(mStreamSubTitle);

            // Under the BLACK or DARK scheme the icons use text_icons_color, and otherwise they
            // use primary_color. The MULTIPLY filter tints the play icon's drawable by that
            // colour.
            if (mSettings != null && mSettings.getSettings().getStyle() != null) {
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK) ||
                        mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                    mPlayIcon.getDrawable().setColorFilter(appColors.getText_icons_color(), PorterDuff.Mode.MULTIPLY);
                    mLoadingIcon.setBarColor(appColors.getText_icons_color());
                    mEqualizer.setBarColor(appColors.getText_icons_color());
                } else {
                    mPlayIcon.getDrawable().setColorFilter(appColors.getPrimary_color(), PorterDuff.Mode.MULTIPLY);
                    mEqualizer.setBarColor(appColors.getPrimary_color());
                    mLoadingIcon.setBarColor(appColors.getPrimary_color());
                }
            }

            // The row tap reports the position captured at this bind, and does so only for
            // purchased or non-purchasable content.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            if (mItemClickListener != null)
                                mItemClickListener.onItemClick(itemView, position);
                        }

                        @Override
                        public void onNotPurchased() {

                        }

                        @Override
                        public void onNotPurchaseAble() {
                            if (mItemClickListener != null)
                                mItemClickListener.onItemClick(itemView, position);
                        }
                    });
                }
            });

            // The play button reports its own view with action 1, so the listener can tell it
            // apart from a row tap.
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            if (mItemClickListener != null)
                                mItemClickListener.onActionClick(view, 1, position);
                        }

                        @Override
                        public void onNotPurchased() {

                        }

                        @Override
                        public void onNotPurchaseAble() {
                            if (mItemClickListener != null)
                                mItemClickListener.onActionClick(view, 1, position);
                        }
                    });
                }
            });

            // Exactly one play-area element is visible: the wheel while loading, the equalizer
            // while playing, and the play icon otherwise. stopBars runs whenever the equalizer is
            // hidden, so a recycled row does not keep animating.
            if (!content.isLoading()) {
                mLoadingIcon.setVisibility(View.GONE);
                if (content.isPlaying()) {
                    mEqualizer.setVisibility(View.VISIBLE);
                    mEqualizer.animateBars();
                    mPlayIcon.setVisibility(View.GONE);
                } else {
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mPlayIcon.setVisibility(View.VISIBLE);
                }
            } else {
                mEqualizer.setVisibility(View.GONE);
                mEqualizer.stopBars();
                mPlayIcon.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set after the catch, so the tag is the holder even when binding failed.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {}
}
