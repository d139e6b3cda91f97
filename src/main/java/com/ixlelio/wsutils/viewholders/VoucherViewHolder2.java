/*
 * Binds a Content item as a voucher card with title and description, a wide image area, a brand
 * logo sized by its shape, and a badge shown for a short time after creation. The image area shows
 * the item's image, or a blurred copy of its icon when there is no image, and is removed when both
 * are empty. The brand logo goes through BrandImageTarget, which sizes the logo and its frame from
 * the loaded bitmap. After layout, a posted task sizes the container to the card's combined
 * height. Recycling cancels both Picasso requests.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.widgets.GNTImageViewWithTarget;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VoucherViewHolder2 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.r";

    private WSBaseActivity mActivity;
    private View mVoucherLayout;
    private ImageView mVoucherLogo;
    private TextView mTitle;
    private TextView mShortDescription;
    private ImageView mClickIcon;
    private TextView mBadgeState;
    private View mContainer;
    private int mWidth;
    private int mHeight;
    private ItemClickListener mOnItemClickListener;
    /**
     * Position from the latest bind, read by the click listener so a tap reports the index of the
     * current bind.
     */
    private int mPos;
    /**
     * Parses both sides of the badge time comparison with the same pattern, in the default time
     * zone.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public ImageView mImage;
    private View mVoucherImageLayout;
    private View mBrandLayout;
    private GNTImageViewWithTarget mBrandImage;
    private boolean mHasTopMargin;
    private int mDefaultMaxLines;


    public VoucherViewHolder2(View itemView, WSBaseActivity activity, boolean hasTopMargin, ItemClickListener onItemClickListener) {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = onItemClickListener;

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = mWidth / 2;

        mVoucherLayout = itemView.findViewById(R.id.voucher_layout);
        mVoucherLogo = itemView.findViewById(R.id.voucher_logo);
        mTitle = itemView.findViewById(R.id.title);
        mShortDescription = itemView.findViewById(R.id.short_description);
        // The layout's own max lines value is kept so it can be restored after a bind without
        // images has cut the description to two lines.
        mDefaultMaxLines = mShortDescription.getMaxLines();
        mClickIcon = itemView.findViewById(R.id.click_icon);
        mBadgeState = itemView.findViewById(R.id.badge_voucher);
        mContainer = itemView.findViewById(R.id.container_layout);

        mVoucherImageLayout = itemView.findViewById(R.id.voucher_image_layout);
        mImage = itemView.findViewById(R.id.image);

        mBrandLayout = itemView.findViewById(R.id.brand_image_layout);
        mBrandImage = itemView.findViewById(R.id.brand_image);
        // The target is stored on the brand view and read back with getTarget for loading and
        // cancelling, so both use the same instance.
        mBrandImage.setTarget(new BrandImageTarget(mBrandImage));
    }

    /**
     * Picasso Target that places a loaded brand bitmap and resizes the logo and its frame to fit
     * it.
     */
    final class BrandImageTarget implements Target {

        private final ImageView mBrandImageView;

        public BrandImageTarget(final ImageView brandImage) {
            this.mBrandImageView = brandImage;
        }


        @Override
        public final void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            this.setBrandLayout(bitmap);
        }

        // Square logos get a fixed size, other logos a fixed width
        private void setBrandLayout(final Bitmap b) {
            try {
                int height = b.getHeight();
                int width = b.getWidth();
                RelativeLayout.LayoutParams brandLayoutParams = (RelativeLayout.LayoutParams) mBrandLayout.getLayoutParams();
                RelativeLayout.LayoutParams brandParams = (RelativeLayout.LayoutParams) mBrandImageView.getLayoutParams();

                // Square bitmaps get a 90 dp logo in a 100 dp wide frame. Any other shape gets a
                // 120 dp wide logo whose height is three quarters of the bitmap's pixel height,
                // for example 75 px for a 200 x 100 bitmap.
                if (width == height) {
                    brandParams.width = AppUtils.convertDpToPixel(90);
                    brandParams.height = AppUtils.convertDpToPixel(90);
                    brandLayoutParams.width = brandParams.width + AppUtils.convertDpToPixel(10);

                } else {
                    brandParams.height = (int) (height * 0.75f);
                    brandParams.width = AppUtils.convertDpToPixel(120);
                    brandLayoutParams.width = brandParams.width;
                }

                // Frame height is the logo height plus 10 dp in both cases.
                brandLayoutParams.height = brandParams.height + AppUtils.convertDpToPixel(10);

                mBrandImageView.setLayoutParams(brandParams);
                mBrandLayout.setLayoutParams(brandLayoutParams);
                mBrandImageView.setImageBitmap(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
            // A failed load hides the whole brand frame; the next bind with an icon makes it
            // visible again.
            if (mBrandLayout != null) {
                mBrandLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onPrepareLoad(final Drawable placeHolderDrawable) {
        }
    }

    // Returns the given UTC date time plus five minutes, or an empty string if it cannot be parsed
    private String getReferenceDateTime(String voucherStartDate) {
        String mReferenceDate = "";

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // Parsing and formatting in UTC with the same formatter adds five minutes without any time
        // zone shift, for example T10:58:00 becomes T11:03:00, carrying into the next hour.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = df.parse(voucherStartDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MINUTE, 5);
            mReferenceDate = df.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mReferenceDate;
    }

    @Override
    public void onBindViewHolder(final Object o, final int position) {
        try {
            Content content = (Content) o;
            mPos = position;

            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mShortDescription, content.getSubtitle());

            // Height is the width divided by 1.91 and truncated, for example 1080 px gives 565 px.
            mHeight = (int) (mWidth / 1.91f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVoucherImageLayout.getLayoutParams();
            layoutParams.height = mHeight;
            layoutParams.width = mWidth;
            mVoucherImageLayout.setLayoutParams(layoutParams);

            ThemeUtils.setProminentIconColor(mActivity, mVoucherLogo, R.drawable.icon_booth);

            // With no image, mImage is left to the icon branch below, which can fill it with a
            // blurred copy of the icon.
            if (!content.getImage().isEmpty()) {
                mImage.setVisibility(View.VISIBLE);
                Picasso.get().load(content.getImage()).into(mImage, null);
            }

            if (content.getIcon().isEmpty()) {
                mBrandLayout.setVisibility(View.GONE);
                mBrandImage.setVisibility(View.GONE);
            } else {
                Picasso.get().load(content.getIcon()).into(mBrandImage.getTarget());

                if (content.getImage().isEmpty()) {
                    // The icon stands in for a missing image and is loaded a second time, with a
                    // blur transformation, into the main image view.
                    Picasso.get().load(content.getIcon()).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(mActivity, 3, 2)).into(mImage, null);
                    mImage.setVisibility(View.VISIBLE);
                }

                mBrandLayout.setVisibility(View.VISIBLE);
                mBrandImage.setVisibility(View.VISIBLE);
            }

            // With neither image nor icon, the image area is removed and the description is
            // limited to two lines. Otherwise the saved default line count is restored, because
            // this view may have been cut to two lines by an earlier bind.
            if (content.getImage().isEmpty() && content.getIcon().isEmpty()) {
                mVoucherImageLayout.setVisibility(View.GONE);
                mShortDescription.setMaxLines(2);
            } else {
                mVoucherImageLayout.setVisibility(View.VISIBLE);
                mShortDescription.setMaxLines(mDefaultMaxLines);
            }

            ThemeUtils.setIconColor(mActivity, mClickIcon, R.drawable.ic_icon_next);

            String currentDate = DateTimeFormatUtils.getCurrentDateTime("yyyy-MM-dd'T'HH:mm:ss");
            String regDateTime = DateTimeFormatUtils.getTime(mActivity, content.getCreated(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss");
            String refDateTime = this.getReferenceDateTime(regDateTime);

            // The badge shows only while now is before creation plus five minutes: created at
            // 10:58 and bound at 11:02 shows it, and at 11:03 it is hidden. An empty time string
            // on either side also hides it.
            if (!currentDate.isEmpty() && !refDateTime.isEmpty()) {
                if (this.mDateFormat.parse(currentDate).before(this.mDateFormat.parse(refDateTime))) {
                    mBadgeState.setVisibility(View.VISIBLE);
                } else {
                    mBadgeState.setVisibility(View.GONE);
                }
            } else {
                mBadgeState.setVisibility(View.GONE);
            }

            // Opacity is reset to full on every bind, so no earlier alpha on this reused view
            // carries over.
            mVoucherLayout.setAlpha(1.0f);
            mVoucherImageLayout.setAlpha(1.0f);

            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mPos);
                }
            });

            // Runs after the next layout pass, when the voucher and image layouts have measured
            // heights. The container then takes the row's width and the sum of those two heights.
            itemView.post(() -> {
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
                containerParams.width = itemView.getWidth();
                containerParams.height = mVoucherLayout.getHeight() + mVoucherImageLayout.getHeight();
                mContainer.setLayoutParams(containerParams);
            });

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, mPos, 1);
            // The tag is set inside the try, so a failed bind leaves the previous tag in place.
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        try {
            // Both the main image load and the brand target load are cancelled, so neither lands
            // on a view reused for another item.
            Picasso.get().cancelRequest(mImage);
            Picasso.get().cancelRequest(mBrandImage.getTarget());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
