/*
 * Renders a Content item as an event card with an optional full-width image, a month and day
 * badge, the title, and a subtitle built from the start and end dates and the location name. The
 * display width is read once in the constructor. Each bind sizes the image container from that
 * width, fills the text through AppUtils, and formats dates through DateTimeFormatUtils. Row
 * clicks go to the ContentAdapter listener with the bound position, and BaseListAdapter applies
 * the row margin.
 */
package com.ixlelio.wsutils.viewholders;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

public class ContentCardViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.ab";

    //GUI
    private TextView mTitle, mSubTitle;
    private ImageView mImage;

    //Other
    boolean mHasTopMargin;
    private ContentAdapter.ItemClickListener mItemClickListener;
    private WSBaseActivity mActivity;
    private DefaultSettings mSettings;
    /**
     * mWidth is the display width in pixels, read once. mHeight starts at half of it, but every
     * bind overwrites it with the 1.91 ratio height.
     */
    private int mWidth = 0, mHeight = 0;
    private RelativeLayout mImageLayout;
    private TextView mMonth, mDay;
    private int mTopMargin;

    public ContentCardViewHolder(View itemView,
                                 WSBaseActivity activity, boolean hasTopMargin,
                                 int topMargin,
                                 ContentAdapter.ItemClickListener onItemClickListener) {

        super(itemView);

        this.mActivity = activity;
        this.mSettings = DefaultSettings.getInstance();
        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = onItemClickListener;
        this.mTopMargin = topMargin;


        // The width comes from the activity's default display, not from the row's parent, so the
        // card always spans the full display width.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mWidth = metrics.widthPixels;
        mHeight = mWidth / 2;

        this.mImage = itemView.findViewById(R.id.image);
        this.mImageLayout = itemView.findViewById(R.id.image_layout);
        this.mMonth = itemView.findViewById(R.id.month);
        this.mDay = itemView.findViewById(R.id.day);
        this.mTitle = itemView.findViewById(R.id.content_title);
        this.mSubTitle = itemView.findViewById(R.id.content_subtitle);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object data, int position) {

        try {
            final Content content = (Content) data;

            // Clearing the bitmap first keeps a recycled row from briefly showing the previous
            // item's image while Picasso loads the new one.
            this.mImage.setImageBitmap(null);

            // Example: a 1080 px wide display gives 1080 / 1.91 ≈ 565.4, which the int cast
            // truncates to 565.
            mHeight = (int) (mWidth / 1.91f);

            AppUtils.setText(mTitle, content.getTitle());

            // An empty image string hides the whole image container instead of leaving a blank
            // gap.
            if (!content.getImage().isEmpty()) {
                mImageLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(content.getImage()).into(mImage, null);
            } else {
                mImageLayout.setVisibility(View.GONE);
            }

            // The size is set even when the container is GONE, so it is already correct when a
            // later item shows it. The cast requires the container's parent to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();

            params.height = mHeight;
            params.width = mWidth;

            mImageLayout.setLayoutParams(params);

            AppUtils.setText(mMonth, DateTimeFormatUtils.getMonth(mActivity, content.getStartdate(), "MMM"));

            AppUtils.setText(mDay, DateTimeFormatUtils.getDayOfYear(mActivity, content.getStartdate()));

            // The subtitle is built in two parts: an optional year prefix, then the day or time
            // and the location.
            String dateTimeLocationString = "";

            // The year plus the vertical bar string is added only when isCurrentYear returns true
            // for both the start date and the end date.
            if ((DateTimeFormatUtils.isCurrentYear(mActivity, content.getStartdate(), "yyyy-MM-dd HH:mm:ss"))) {
                if ((DateTimeFormatUtils.isCurrentYear(mActivity, content.getEnddate(), "yyyy-MM-dd HH:mm:ss"))) {
                    // This inner try confines a failure in building the prefix, so the string
                    // stays empty and the rest of the subtitle is still built.
                    try {
                        dateTimeLocationString = DateTimeFormatUtils.getYear(mActivity, content.getStartdate(), "yyyy") + " " + mActivity.getResources().getString(R.string.vertical_bar) + " ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A span over 24 hours shows the full weekday name and the location. Anything up to
            // and including 24 hours shows the short weekday, the HH:mm start time and the
            // location. Example: a start of 10:00 and an end of 18:00 gives 8 hours, so the short
            // form is used.
            if (DateTimeFormatUtils.getDiffInHours(mActivity, content.getEnddate(), content.getStartdate()) > 24)
                dateTimeLocationString += DateTimeFormatUtils.getDay(mActivity, content.getStartdate(), "EEEE") + " " + mActivity.getResources().getString(R.string.dot) + " " + content.getLocationname();

            else
                dateTimeLocationString += DateTimeFormatUtils.getDay(mActivity, content.getStartdate(), "EE") + " " + DateTimeFormatUtils.getTime(mActivity, content.getStartdate(), "HH:mm") + " " + mActivity.getResources().getString(R.string.dot) + " " + content.getLocationname();

            AppUtils.setText(mSubTitle, dateTimeLocationString);

            // The null check runs at click time, so a holder built without a listener ignores
            // clicks.
            itemView.setOnClickListener(view -> {
                if (null != mItemClickListener)
                    mItemClickListener.onItemClick(view, position);
            });

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

            itemView.setTag(this);

        } catch (Exception e) {
            // Any exception ends the bind at that step. Views not yet set keep whatever a previous
            // bind put in them.
            e.printStackTrace();
        }
    }
}
