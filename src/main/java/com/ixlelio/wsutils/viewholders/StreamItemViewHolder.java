/*
 * Binds a Content item as an audio stream row: a square thumbnail, a blurred copy of the same
 * image as the background, title texts, and play, Amazon and iTunes buttons. Each button appears
 * only when the item carries the matching URL. Row and play taps pass a purchase check before
 * reaching the ItemClickListener, while the buy buttons call it directly with ContentAdapter
 * action constants. The play area shows a loading icon, an animated equalizer or a plain play icon
 * depending on the item's loading and playing flags, so the display changes only when those flags
 * change and the row is bound again.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class StreamItemViewHolder extends BaseViewHolder {


    private static final String TAG = "com.ixlelio.wsutils.a.b.ad";
    private WSBaseActivity mActivity;
    private ImageView mImage;
    private RelativeLayout mBackground;
    private ImageView mBackgroundImage;
    private TextView mStreamTitle;
    private TextView mStreamSubTitle;
    private ImageView mPlayIcon;
    private EqualizerView mEqualizer;
    private View mLoadingIcon;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;
    private int mTopMargin;
    private View mPlayButton, mItunesBuy, mAmazonBuy;
    private DefaultSettings mSettings;

    /**
     * Reads the shared DefaultSettings instance once. The equalizer bars take the primary colour
     * only under the BLACK colour scheme, and the overlay layout gets an alpha below one so the
     * blurred image behind it shows through.
     */
    public StreamItemViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, ItemClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = itemClickListener;
        mTopMargin = topMargin;

        mSettings = DefaultSettings.getInstance();

        mImage = (ImageView) itemView.findViewById(R.id.image);
        mBackgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
        mBackground = (RelativeLayout) itemView.findViewById(R.id.over_layout);
        mPlayIcon = (ImageView) itemView.findViewById(R.id.stream_play_icon);
        mLoadingIcon = itemView.findViewById(R.id.stream_loading_icon);
        mStreamTitle = (TextView) itemView.findViewById(R.id.stream_title);
        mStreamSubTitle = (TextView) itemView.findViewById(R.id.stream_sub_title);
        mEqualizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);

        mPlayButton = itemView.findViewById(R.id.action_play);
        mItunesBuy = itemView.findViewById(R.id.itunes_buy);
        mAmazonBuy = itemView.findViewById(R.id.amazon_buy);

        if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
            mEqualizer.setBarColor(mSettings.getSettings().getStyle().getColors().getPrimary_color());
        }
        mBackground.setAlpha(0.8627451f);
    }


    @Override
    public void onBindViewHolder(final Object item, final int position) {

        final Content content = (Content) item;


        // clear images left over from a recycled item
        mImage.setImageBitmap(null);
        mBackgroundImage.setImageBitmap(null);


        int bitmapWidth;
        int bitmapHeight;

        // getDimension returns pixels as a float, which is truncated here. The thumbnail becomes a
        // square whose side is the stream_list_item_height dimension. The background is resized to
        // the screen width by the audio_preview_height dimension.
        bitmapHeight = (int) mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
        bitmapWidth = (int) mActivity.getResources().getDimension(R.dimen.audio_preview_height);

        // Screen width in pixels from the default display. It is read on every bind and used as
        // the width of the blurred background.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        try {
            // The thumbnail request has no callback. Any exception thrown while building either
            // request is only logged, which leaves both images cleared by the lines above.
            Picasso.get().load(content.getImage()).resize(bitmapHeight, bitmapHeight).into(mImage, null);
            Picasso.get().load(content.getImage()).resize(width, bitmapWidth)
                    .transform(new BlurTransformation(mActivity, 10, 10)).into(mBackgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                    itemView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    itemView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        AppUtils.setText(mStreamTitle, content.getTitle());
        AppUtils.setText(mStreamSubTitle, content.getSubtitle());

        // Margin
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an unpurchased item do nothing. Purchased or non-purchasable items
                // forward the row view and the bind-time position.
                PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onItemClick(itemView, position);
                    }

                    @Override
                    public void onNotPurchased() {
                    }

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onItemClick(itemView, position);
                    }
                });
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        // Play is reported as action 1 through onActionClick, under the same
                        // purchase rule as the row tap. The button itself is shown only when an
                        // audio_preview URL exists, as decided further down.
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
            }
        });

        // containsURL returns non-null when the item has a URL under the given key. In that case
        // the Amazon button is shown and reports ACTION_AMAZON straight away, with no purchase
        // check.
        if (content.containsURL("amazon_buy") != null) {
            mAmazonBuy.setVisibility(View.VISIBLE);
            mAmazonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionClick(view, ContentAdapter.ACTION_AMAZON, position);
                }
            });
        } else {
            mAmazonBuy.setVisibility(View.GONE);
        }


        // Same rule as the Amazon button: an itunes_buy URL shows the button, which reports
        // ACTION_ITUNES without a purchase check.
        if (content.containsURL("itunes_buy") != null) {
            mItunesBuy.setVisibility(View.VISIBLE);
            mItunesBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionClick(view, ContentAdapter.ACTION_ITUNES, position);
                }
            });
        } else {
            mItunesBuy.setVisibility(View.GONE);
        }


        // While loading, only the loading icon is shown in the play area. When not loading, the
        // play icon is shown, plus the animated equalizer if the item is playing. Without an
        // audio_preview URL the whole play button is hidden.
        if (content.containsURL("audio_preview") != null) {
            mPlayButton.setVisibility(View.VISIBLE);
            if (!content.isLoading()) {
                mLoadingIcon.setVisibility(View.GONE);
                if (content.isPlaying()) {
                    mEqualizer.setVisibility(View.VISIBLE);
                    mEqualizer.animateBars();
                } else {
                    // stopBars is called wherever the equalizer is hidden, so a reused row does
                    // not keep animating bars left over from an earlier item.
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                }
                mPlayIcon.setVisibility(View.VISIBLE);
            } else {
                mEqualizer.setVisibility(View.GONE);
                mEqualizer.stopBars();
                mPlayIcon.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.VISIBLE);
            }
        } else {
            mPlayButton.setVisibility(View.GONE);
        }

        itemView.setTag(this);
    }


    @Override
    public void onViewRecycled() {

    }


}
