/*
 * Binds an event-style Content item into a list row: title, subtitle, start time, weekday, a
 * composed date line, a background image sized to the screen width, and a click handler. The
 * constructor looks up the views, tints the overlay once and reads the display width, and every
 * later bind reuses these. On click, a purchase check runs first, and each of its outcomes
 * forwards the click and the bound position to the adapter's listener. Errors while binding are
 * printed, and the margin and tag are then still applied.
 */
package com.ixlelio.wsutils.viewholders;

import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;

import java.net.URLEncoder;

public class EventViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.n";
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin = false;
    private int mTopMargin = 0;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mDay;
    public ImageView mImage;
    private TextView mStartTime;
    private TextView mDate;
    private View mBackgroundOverlay;
    ContentAdapter.ItemClickListener mItemClickListener;
    private int mHeight;
    private int mWidth;

    public EventViewHolder(View itemView, WSBaseActivity activity, boolean hasTopMargin, int topMargin,
                           ContentAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = itemClickListener;
        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mStartTime = itemView.findViewById(R.id.start_time);
        mDate = itemView.findViewById(R.id.date);
        mDay = itemView.findViewById(R.id.day);
        mImage = itemView.findViewById(R.id.image);
        mBackgroundOverlay = itemView.findViewById(R.id.background_overlay);
        // The overlay tint does not depend on the item, so it is set once here rather than on
        // every bind.
        mBackgroundOverlay.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(),
                R.color.BlackTransparent44, null));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The width is read in pixels from the activity's default display and later used as both
        // target dimensions of the image, so a 1080 px wide screen requests a 1080 x 1080 load.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        mHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object obj, final int position) {
        // Unlike the text binding, this cast is outside the try, so an object that is not a
        // Content throws out of the bind before the margin and tag are set.
        final Content content = (Content) obj;
        try {
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubTitle, content.getSubtitle());

            mStartTime.setText(DateTimeFormatUtils.getTime(mActivity, content.getStartdate(), "HH:mm"));
            // A ", " is appended to the weekday name, so the view shows for example "Monday, ".
            String day = DateTimeFormatUtils.getDay(mActivity, content.getStartdate(), "EEEE") + ", ";
            mDay.setText(day);
            String month = DateTimeFormatUtils.getMonth(mActivity, content.getStartdate(), "MMM");
            String dayOfYear = DateTimeFormatUtils.getDayOfYear(mActivity, content.getStartdate());

            String year = "";
            // The year text is filled only when both the start and the end date pass the
            // current-year check; in every other case year stays empty.
            if (DateTimeFormatUtils.isCurrentYear(mActivity, content.getStartdate(), "yyyy-MM-dd HH:mm:ss") &&
                    DateTimeFormatUtils.isCurrentYear(mActivity, content.getEnddate(), "yyyy-MM-dd HH:mm:ss")) {
                try {
                    year = DateTimeFormatUtils.getYear(mActivity, content.getStartdate(), "yyyy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With dayOfYear "14" and month "Mar", an empty year yields "14. Mar " with a trailing
            // space.
            String date = dayOfYear + ". " + month + " " + year;

            mDate.setText(date);

            String imgURL;
            // From Lollipop on, the image URL is used as given. On older versions only its last
            // path segment is percent-encoded, and a failed encoding gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgURL = content.getImage();
            } else {
                imgURL = ImageUrlEncoding(content.getImage());
            }

            // A null URL skips loading entirely and leaves the image visibility as a previous bind
            // left it.
            if (imgURL != null) {
                // Visibility is reset before each load because onError hides the view and holders
                // are reused for other rows.
                mImage.setVisibility(View.VISIBLE);
                AppUtils.loadImageWithLightPlaceholderDeepScale(mActivity, mImage,
                        imgURL, mWidth, mWidth,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                Matrix matrix = mImage.getImageMatrix();
                                matrix.postTranslate(0, 0);
                                mImage.setImageMatrix(matrix);
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load hides the image view. The log shows the item's raw
                                // URL, not the encoded one passed to the loader.
                                GntLog.e(TAG, "Image not loading: " + content.getImage());
                                if (mImage != null) {
                                    mImage.setVisibility(View.GONE);
                                }
                            }
                        });
            }

            // All three purchase outcomes call the listener the same way, with the clicked view
            // and the position captured at this bind.
            itemView.setOnClickListener(v -> {
                PurchaseUtils.checkIfPurchased(mActivity, content, false,
                        new PurchaseUtils.PurchaseCallback() {
                            @Override
                            public void onNotPurchaseAble() {
                                mItemClickListener.onItemClick(v, position);
                            }

                            @Override
                            public void onNotPurchased() {
                                mItemClickListener.onItemClick(v, position);
                            }

                            @Override
                            public void onPurchased() {
                                mItemClickListener.onItemClick(v, position);
                            }
                        });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the margin for this position is set even when binding the
        // content failed.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        // Storing the holder as the view's tag lets code that holds only the row view get back to
        // this holder through getTag().
        itemView.setTag(this);
    }

    /**
     * Encodes only the text after the last "/", leaving scheme, host and path as they are. ".../my
     * pic.jpg" becomes ".../my%20pic.jpg". A string without
     * "/" makes substring(0, -1) throw, and a null string throws too; both are logged and return
     * null.
     */
    private String ImageUrlEncoding(String urlString) {
        try {
            //Encode just the last part of the URL
            String encodedURL;
            String actualURL;
            String imageFileName;

            int indexSlash = urlString.lastIndexOf("/");
            imageFileName = urlString.substring(indexSlash + 1);
            // URLEncoder turns spaces into "+" and a literal "+" into "%2B", so this replace only
            // rewrites encoded spaces; for example, "a+b c.jpg" becomes "a%2Bb%20c.jpg".
            imageFileName = URLEncoder.encode(imageFileName, "UTF-8").replace("+", "%20");
            actualURL = urlString.substring(0, indexSlash);
            actualURL = actualURL.concat("/").concat(imageFileName);

            encodedURL = actualURL;
            return encodedURL;
        } catch (Exception ex) {
            GntLog.e(TAG, "Encoding failed for: " + urlString);
            return null;
        }
    }
}
