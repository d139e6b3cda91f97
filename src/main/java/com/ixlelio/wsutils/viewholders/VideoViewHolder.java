/*
 * Binds a Content item as a video row: title, subtitle, price, a start time, weekday and short
 * date taken from the item's start date, and an image sized from the screen width. A dark overlay
 * and a buy layout are shown on every bind, then hidden when a purchase check reports the item as
 * purchased or not purchasable. Row taps run a second purchase check and reach the
 * ItemClickListener only when it allows. Screen metrics are read once in the constructor and
 * reused to size each image.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter.ItemClickListener;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.ag";
    /**
     * Start dates are parsed with this full pattern in the German locale and the time is shown as
     * HH:mm. The weekday name followed by a comma uses the device's default locale instead.
     */
    private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
    private SimpleDateFormat mDateFormatTime = new SimpleDateFormat("HH:mm", Locale.GERMAN);
    private SimpleDateFormat mDateFormatDay = new SimpleDateFormat("EEEE,", Locale.getDefault());
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private ItemClickListener mItemClickListener;
    private int mTopMargin;
    private TextView mTitle, mSubTitle, mStartTime, mDate, mDay, mPrice;
    private RelativeLayout mBuyLayout;
    private View mOverlay;
    public ImageView mImage;
    private ImageView mBuyButton;
    private int mWidth, mHeight;

    public VideoViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin, final ItemClickListener itemClickListener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
        this.mTopMargin = topMargin;
        this.mItemClickListener = itemClickListener;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mSubTitle = (TextView) itemView.findViewById(R.id.sub_title);
        mStartTime = (TextView) itemView.findViewById(R.id.start_time);
        mDate = (TextView) itemView.findViewById(R.id.date);
        mDay = (TextView) itemView.findViewById(R.id.day);
        mPrice = (TextView) itemView.findViewById(R.id.video_price);
        mBuyLayout = (RelativeLayout) itemView.findViewById(R.id.buy_layout);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mOverlay = itemView.findViewById(R.id.overlay);
        mBuyButton = (ImageView) itemView.findViewById(R.id.buy_video_button);

        mOverlay.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent, null));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Display size in pixels, read once. mWidth later supplies both target dimensions of each
        // loaded image.
        this.mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        mHeight = displaymetrics.heightPixels;
    }

    /**
     * Percent-encodes only the last path segment and keeps the rest as is; for example "dir/a
     * b.jpg" becomes "dir/a%20b.jpg". A null base or one without '/' throws inside the try and
     * yields null.
     */
    private String ImageUrlEncoding(String base) {
        try {
            String toEncode = base.substring(base.lastIndexOf("/") + 1);
            String encoded = URLEncoder.encode(toEncode, "UTF-8").replace("+", "%20");
            String parsedString = base.substring(0, base.lastIndexOf("/")).concat("/").concat(encoded);
            return parsedString;
        } catch (Exception e) {
            GntLog.error(TAG, "Encoding failed for: " + base);
            return null;
        }
    }

    /**
     * Parses inputDate with inputPattern and reformats it with outputPattern, both in the German
     * locale. SimpleDateFormat.parse reads from the start of the text and ignores anything after
     * it, so a yyyy-MM-dd pattern accepts a full date-time string and outputs dd.MM.yy here. A
     * ParseException is logged and yields an empty string; other exceptions, such as one from a
     * null input, reach the caller.
     */
    private static String formatDateFromString(String inputPattern, String outputPattern,
                                               String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.GERMAN);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.GERMAN);
        String date = "";

        try {
            date = outputFormat.format(inputFormat.parse(inputDate));
        } catch (ParseException e) {
            GntLog.error(TAG, e);
        }
        return date;
    }

    @Override
    public void onBindViewHolder(final Object item, final int position) {

        final Content content = (Content) item;

        try {
            // These views are shown again on every bind because the purchase callback below may
            // have hidden them for an earlier item in this reused holder.
            mOverlay.setVisibility(View.VISIBLE);
            mBuyLayout.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
            mPrice.setText(content.getPrice());

            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            // For unpurchased items the overlay and buy layout stay visible along with the price.
            // Purchased or non-purchasable items have both hidden.
            PurchaseUtils.checkIfPurchasable(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                @Override
                public void onPurchased() {
                    mOverlay.setVisibility(View.GONE);
                    mBuyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onNotPurchased() {
                }

                @Override
                public void onNotPurchaseAble() {
                    mOverlay.setVisibility(View.GONE);
                    mBuyLayout.setVisibility(View.GONE);
                }
            });


            // A missing or malformed start date clears the date texts and the rest of the block
            // still runs.
            try {
                // The full-pattern parse supplies the time and weekday. The short date text comes
                // from a second parse that reads only the leading yyyy-MM-dd part of the same
                // string.
                Date date = mDateTimeFormat.parse(content.getStartdate());
                String s = formatDateFromString("yyyy-MM-dd", "dd.MM.yy", content.getStartdate());
                mStartTime.setText(mDateFormatTime.format(date));
                mDay.setText(mDateFormatDay.format(date));
                mDate.setText(s);
            } catch (Exception e) {
                e.printStackTrace();
                mStartTime.setText("");
                mDay.setText("");
                mDate.setText("");
            }

            String final_url;

            // From Lollipop on, the URL is used as given. Older versions percent-encode its last
            // path segment first, and a failed encoding yields null, which skips loading below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final_url = content.getImage();
            } else {
                final_url = ImageUrlEncoding(content.getImage());
            }

            if (final_url != null && !final_url.isEmpty()) {
                // Requests the image at mWidth by mWidth and sets CENTER_CROP once it succeeds. On
                // error the image is hidden, and only the next bind makes it visible again.
                AppUtils.loadImageWithLightPlaceholderDeepScale(mActivity, mImage, final_url, mWidth, mWidth, new Callback() {
                    @Override
                    public void onSuccess() {
                        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Matrix matrix = mImage.getImageMatrix();
                        float transX = 0;
                        float transY = 0;
                        matrix.postTranslate(transX, transY);
                        mImage.setImageMatrix(matrix);
                    }

                    @Override
                    public void onError(Exception e) {
                        GntLog.error(TAG, "Image not loading: " + content.getImage());
                        if (mImage != null)
                            mImage.setVisibility(View.GONE);
                    }
                });
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Unlike the bind-time check, this one runs on each tap. A purchased item also
                    // hides the overlay and buy layout before the listener is called, and
                    // unpurchased items ignore the tap.
                    PurchaseUtils.checkIfPurchased(mActivity, content, false, new PurchaseUtils.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mOverlay.setVisibility(View.GONE);
                            mBuyLayout.setVisibility(View.GONE);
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
                }
            });

        } catch (Exception e) {
            // Binding errors are printed, and the margin and tag below are still applied.
            e.printStackTrace();
        }


        // Margin
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        itemView.setTag(this);
    }


    @Override
    public void onViewRecycled() {

    }


}
