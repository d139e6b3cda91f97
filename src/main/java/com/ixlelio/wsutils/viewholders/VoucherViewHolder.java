/*
 * Binds a voucher to a card row with title and description, and an image taken from the preview,
 * the main picture or a blurred brand picture. The card also carries a brand logo sized by its
 * bitmap, an optional live countdown to the end time, a badge for freshly created vouchers and a
 * dimmed redeemed state. The holder owns at most one CountDownTimer, and binding and recycling
 * cancel it so a reused row isn't updated by a timer started for an earlier voucher. Clicks and
 * the countdown's end go to the VoucherItemClickListener with the position captured at bind. After
 * layout, a posted task sizes the container to wrap the text and image sections.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.ixlelio.wsutils.adapters.VoucherAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Voucher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class VoucherViewHolder extends BaseViewHolder {

    @SuppressWarnings("unused")
    private static final String TAG = VoucherViewHolder.class.getName();
    private boolean mHasTopMargin;
    private VoucherAdapter.VoucherItemClickListener mOnItemClickListener;
    private WSBaseActivity mActivity;
    //Views
    private View mContainer;
    private View mVoucherLayout;
    private ImageView mVoucherLogo;
    private TextView mTitle;
    private TextView mShortDescription;
    private ImageView mClickIcon;
    private TextView mBadgeState;

    private View mVoucherImageLayout;
    private ImageView mImage;
    private View mBrandLayout;
    private GNTImageViewWithTarget mBrandImage;

    private View mCountDownLayout;
    private TextView mCountDown;
    private ImageView mIconVoucherRedeemed;
    /**
     * Timer for the currently bound voucher, or null. It is replaced in setCountDown and cancelled
     * on bind and on recycle.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Text color read from the layout at construction, restored whenever at least an hour remains.
     */
    private int mDefaultCountDownColor;
    /**
     * Parses in the device time zone. It only compares two strings of the same pattern, so both
     * sides shift alike and their order is kept.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    
    /**
     * Screen width in pixels from the display metrics; the image section is always made this wide.
     */
    private int mWidth;
    private int mHeight;

    public VoucherViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin,
                             VoucherAdapter.VoucherItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = onItemClickListener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;
        mHeight = mWidth / 2;

        mVoucherLayout = itemView.findViewById(R.id.voucher_layout);
        mVoucherLogo = (ImageView) itemView.findViewById(R.id.voucher_logo);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mShortDescription = (TextView) itemView.findViewById(R.id.short_description);
        mClickIcon = (ImageView) itemView.findViewById(R.id.click_icon);
        mBadgeState = (TextView) itemView.findViewById(R.id.badge_voucher );
        mContainer = itemView.findViewById(R.id.container_layout);


        mVoucherImageLayout = itemView.findViewById(R.id.voucher_image_layout);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mBrandLayout = itemView.findViewById(R.id.brand_image_layout);
        mBrandImage = (GNTImageViewWithTarget) itemView.findViewById(R.id.brand_image);
        // The target is stored on the view and read back with getTarget at bind, so it stays
        // strongly referenced while Picasso delivers the bitmap.
        mBrandImage.setTarget(new BrandImageTarget(mBrandImage));

        mCountDownLayout = itemView.findViewById(R.id.countdown_layout);
        mCountDown = (TextView) itemView.findViewById(R.id.countdown);
        mDefaultCountDownColor = mCountDown.getCurrentTextColor();
        mIconVoucherRedeemed = (ImageView) itemView.findViewById(R.id.icon_voucher_redeemed);
    }

    /**
     * Get blink animation untuk text countdown
     *
     * @return {@link Animation}
     */
    private Animation getBlinkAnimation() {
        Animation animation = new AlphaAnimation((float) 0, 1); // Change alpha from invisible to fully visible
        animation.setDuration(50); // duration - 50 milliseconds
        animation.setStartOffset(20); // start animation after 20 milliseconds
        animation.setRepeatMode(Animation.RESTART); // Restart animation from the beginning on each repeat
        // Two repeats after the first run, so the fade-in plays three times per call.
        animation.setRepeatCount(2);
        return animation;
    }

    /**
     * Get referece date time (time + 5 menit)
     * @param time date time dengan format yyyy-MM-dd'T'HH:mm:ss (UTC)
     * @return String
     */
    private String getReferenceDateTime(String time) {
        try {
            // Parses and formats in UTC, so adding five minutes never crosses a zone offset
            // change. For example, 10:58:30 becomes 11:03:30, and the date rolls forward when the
            // minutes pass midnight.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date itemDate = simpleDateFormat.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(itemDate);
            cal.add(Calendar.MINUTE, 5);
            return simpleDateFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();

            // Callers get an empty string when the input doesn't match the pattern.
            return "";
        }
    }

    /**
     * Method {@link #setCountDown(Voucher, int)} untuk set countdown pada voucher
     *
     * @param item {@link Voucher}
     * @param position {@link Integer}
     */
    private void setCountDown(final Voucher item, final int position) {
        // Does nothing unless an end time is set. The timer ticks once a second over the remaining
        // milliseconds, and an end time already passed hides the countdown at once.
        if (mActivity != null && item != null) {
            if (!item.getEndtime().isEmpty()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    Date futureDate = format.parse(item.getEndtime());
                    // Remaining milliseconds to the UTC end time; zero or less means the voucher
                    // has already ended.
                    long diffTime = futureDate.getTime() - DateTimeFormatUtils.getCurrentTime();

                    if (diffTime > 0) {
                        mCountDownTimer = new CountDownTimer(diffTime, 1000) {

                            // UTC so that minutes and seconds of the remaining time are not shifted by the device time zone
                            private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (mCalendar != null) {
                                    mCalendar.setTimeInMillis(millisUntilFinished);
                                    // Whole hours and whole days left. For example, 90 minutes
                                    // (5,400,000 ms) gives diffHour 1 and diffDay 0, so the text
                                    // reads label 1:30:0.
                                    long diffHour = millisUntilFinished / (60 * 60 * 1000);
                                    long diffDay = millisUntilFinished / (24 * 60 * 60 * 1000);

                                    String label = mActivity.getString(R.string.voucher_countdown_action);
                                    String secondString = "";

                                    // Days show only from two days up. With 30 hours left, diffDay
                                    // is 1, so the hour branch prints 30:MM:SS. Under an hour only
                                    // minutes and seconds appear: 45 seconds left gives label
                                    // 0:45.
                                    if (diffDay > 1) {
                                        secondString = label + " " + diffDay + " " + mActivity.getString(R.string.days);
                                    } else if (diffHour > 0) {
                                        secondString = label + " " + diffHour + ":" + mCalendar.get(Calendar.MINUTE) + ":" + mCalendar.get(Calendar.SECOND);
                                    } else {
                                        secondString = label + " " + mCalendar.get(Calendar.MINUTE) + ":" + mCalendar.get(Calendar.SECOND);
                                    }

                                    // In the last hour the text turns red and gets the blink
                                    // animation on every tick. Otherwise the saved default color
                                    // is restored, which a reused row needs after a previous
                                    // voucher's last hour.
                                    if (diffHour == 0) {
                                        mCountDown.setAnimation(getBlinkAnimation());
                                        mCountDown.setTextColor(Color.RED);
                                    } else {
                                        mCountDown.setTextColor(mDefaultCountDownColor);
                                    }

                                    mCountDown.setText(secondString);
                                }
                            }

                            // At zero the countdown hides and the listener gets action 0 for this
                            // row's bind-time position.
                            @Override
                            public void onFinish() {
                                mCountDownLayout.setVisibility(View.GONE);
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onActionClick(itemView, 0, position);
                                }
                            }
                        }.start();
                    } else {
                        mCountDownLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Voucher item = (Voucher) object;
            // Stops the timer of the voucher this holder showed before; otherwise it would keep
            // writing that countdown into this row.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            AppUtils.setText(mTitle, item.getTitle());
            // Falls back to the full description when the short one is empty.
            AppUtils.setText(mShortDescription, item.getShortDescription().isEmpty() ? item.getDescription() : item.getShortDescription());
            // Keeps the image section at a 1.91:1 ratio at full screen width: a 1080 px wide
            // screen gives 565 px height.
            mHeight = (int) (mWidth / 1.91f);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVoucherImageLayout.getLayoutParams();
            layoutParams.height = mHeight;
            layoutParams.width = mWidth;
            mVoucherImageLayout.setLayoutParams(layoutParams);


            ThemeUtils.setProminentIconColor(mActivity, mVoucherLogo, R.drawable.icon_booth);

            // The preview image wins over the main image. With neither, the image view stays
            // hidden unless the brand image below fills it.
            if (item.getPreviewImage().isEmpty() && !item.getImage().isEmpty()){
                mImage.setVisibility(View.VISIBLE);
                Picasso.get().load(item.getImage()).into(mImage, null);
            } else if (!item.getPreviewImage().isEmpty()){
                mImage.setVisibility(View.VISIBLE);
                Picasso.get().load(item.getPreviewImage()).into(mImage, null);
            } else {
                mImage.setVisibility(View.GONE);
            }

            if(item.getBrandImage().isEmpty()) {
                mBrandLayout.setVisibility(View.GONE);
            } else {
                mBrandLayout.setVisibility(View.VISIBLE);
                // The brand bitmap goes to BrandImageTarget, which resizes the brand frame before
                // showing it.
                Picasso.get().load(item.getBrandImage()).into(mBrandImage.getTarget());

                // With no voucher picture, a blurred copy of the brand image fills the image
                // section as a backdrop.
                if (item.getPreviewImage().isEmpty() && item.getImage().isEmpty()) {
                    Picasso.get().load(item.getBrandImage())
                            .transform(new BlurTransformation(mActivity, 3, 2))
                            .into(mImage, null);
                    mImage.setVisibility(View.VISIBLE);
                }
            }

            // Without any picture, the whole image section hides and the description is capped at
            // two lines; otherwise it may wrap freely.
            if (item.getImage().isEmpty() && item.getPreviewImage().isEmpty() && item.getBrandImage().isEmpty()) {
                mVoucherImageLayout.setVisibility(View.GONE);
                mShortDescription.setMaxLines(2);
            } else {
                mVoucherImageLayout.setVisibility(View.VISIBLE);
                mShortDescription.setMaxLines(Integer.MAX_VALUE);
            }


            ThemeUtils.setIconColor(mActivity, mClickIcon, R.drawable.ic_icon_next);

            // Visibility is set before setCountDown, which hides the layout again if the end time
            // has already passed.
            if (item.hasCountDown()) {
                mCountDownLayout.setVisibility(View.VISIBLE);
                setCountDown(item, position);
            } else {
                mCountDownLayout.setVisibility(View.GONE);
            }

            // Both strings use the same pattern. The item's created time is converted first and
            // then moved five minutes ahead.
            String currentDate = DateTimeFormatUtils.getCurrentDateTime("yyyy-MM-dd'T'HH:mm:ss");
            String itemDate = DateTimeFormatUtils.getTime(mActivity, item.getCreated(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss");
            String itemDateProcessed = getReferenceDateTime(itemDate);

            if (!currentDate.isEmpty() && !itemDate.isEmpty()) {
                Date currentDateParsed = mDateFormat.parse(currentDate);
                Date itemDateParsed = mDateFormat.parse(itemDateProcessed);


                // The badge shows only while now is earlier than the created time plus five
                // minutes. It is decided on each bind, not updated as time passes.
                if (currentDateParsed.before(itemDateParsed)) {
                    mBadgeState.setVisibility(View.VISIBLE);
                } else {
                    mBadgeState.setVisibility(View.GONE);
                }
            }

            // Unredeemed vouchers are fully opaque and clickable. The redeemed branch runs after
            // the badge check, so it also hides the badge, removes the click handler and dims both
            // sections to 20%.
            if (!item.isRedeemed()) {
                mVoucherLayout.setAlpha(1f);
                mVoucherImageLayout.setAlpha(1f);
                mIconVoucherRedeemed.setVisibility(View.GONE);
                itemView.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
                mVoucherLayout.setAlpha(0.2f);
                mVoucherImageLayout.setAlpha(0.2f);
                ThemeUtils.setProminentIconColor(mIconVoucherRedeemed, R.drawable.icon_checked);
                mIconVoucherRedeemed.setVisibility(View.VISIBLE);
                mBadgeState.setVisibility(View.GONE);
            }

            // Posted so it runs after layout, when the heights of the text and image sections are
            // known. The container then spans the row width and their summed height.
            itemView.post(() -> {
                RelativeLayout.LayoutParams imageLayoutPrams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
                imageLayoutPrams.width = itemView.getWidth();
                imageLayoutPrams.height = mVoucherLayout.getHeight() + mVoucherImageLayout.getHeight();
                mContainer.setLayoutParams(imageLayoutPrams);
            });
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // The row's tag is the bound Voucher, not this holder.
            itemView.setTag(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        // A recycled row must not keep a running timer that would write into the view after it is
        // rebound.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Picasso target that sizes the brand image view and its surrounding frame from the loaded
     * bitmap's dimensions before displaying it.
     */
    final class BrandImageTarget implements Target {
        private final ImageView mBrandImageView;

        public BrandImageTarget(ImageView brandImageView) {
            mBrandImageView = brandImageView;
        }

        private void setBrandLayout(Bitmap bitmap) {
            try {
                // Ratio of the shorter side to the longer, so it is at most 1; 300×60 gives 0.2.
                float scaleFactor;
                int sizeFactor = 120;
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    scaleFactor = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                } else {
                    scaleFactor = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                }

                RelativeLayout.LayoutParams brandLayoutLayoutParams = (RelativeLayout.LayoutParams) mBrandLayout.getLayoutParams();
                RelativeLayout.LayoutParams brandImageLayoutParams = (RelativeLayout.LayoutParams) mBrandImageView.getLayoutParams();
                // A bitmap taller than 90 is capped at 90 high and its width follows its aspect ratio: 200×100
                // becomes 90×180. One at most 90 high but wider than 120 gets 120 dp width and
                // 120·ratio dp height: 300×60 becomes 120×24 dp. Smaller bitmaps keep the view's
                // current size.
                if (bitmap.getHeight() > 90) {
                    brandImageLayoutParams.height = 90;
                    brandImageLayoutParams.width = (int) (90f * bitmap.getWidth() / bitmap.getHeight());
                } else if (bitmap.getWidth() > 120) {
                    brandImageLayoutParams.width = AppUtils.convertDpToPixel(sizeFactor);
                    brandImageLayoutParams.height = AppUtils.convertDpToPixel(((int) (sizeFactor * scaleFactor)));
                }

                // The outer frame is the image size plus 10 dp on each axis, so a 120×24 dp image
                // gets a 130×34 dp frame.
                brandLayoutLayoutParams.height = brandImageLayoutParams.height + AppUtils.convertDpToPixel(10);
                brandLayoutLayoutParams.width = brandImageLayoutParams.width + AppUtils.convertDpToPixel(10);

                mBrandImageView.setLayoutParams(brandImageLayoutParams);
                mBrandLayout.setLayoutParams(brandLayoutLayoutParams);
                mBrandImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setBrandLayout(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failed brand load hides the brand frame; the next bind with a brand image makes it
            // visible again.
            if (mBrandLayout != null) {
                mBrandLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
