/*
 * Binds a sponsored Post into a card with a description, content title, display URL,
 * call-to-action button and an optional Picasso-loaded image. A sender line shows either a
 * sponsored label or the relative creation time. Taps on the card and on the button both go
 * through handleClick, which turns the post type into a TimelineAdapter action code. Colors come
 * from DefaultSettings when it is available. Any exception during binding hides the whole item,
 * and the next bind that gets past its first step makes it visible again.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.widgets.GNTConstraintLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.TimelineAdapter;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Picasso;

public class SponsorViewHolder extends BaseViewHolder {
    private static final String TAG = SponsorViewHolder.class.getName();
    private Activity mActivity;
    private DefaultSettings mSettings;
    private GNTConstraintLayout mRootLayout;
    private TextView mDescription;
    private RelativeLayout mBackground;
    private ImageView mImage;
    private TextView mContentTitle;
    private TextView mRedirectUrl;
    private TextView mButtonSponsor;
    private TextView mDisplayName;
    private TextView mDisplayAdd;
    private TextView mDot;
    private boolean mHasTopMargin;
    
    /**
     * Package-private listener used only by handleClick, and never checked for null before use.
     */
    BaseListAdapter.OnItemActionClickListener mItemClickListener;

    public SponsorViewHolder(View itemView, Activity activity, boolean hasTopMargin, BaseListAdapter.OnItemActionClickListener itemClickListener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;
        mSettings = DefaultSettings.getInstance();

        mRootLayout = itemView.findViewById(R.id.root_layout);

        mDescription = itemView.findViewById(R.id.sponsor_description);
        mBackground = itemView.findViewById(R.id.sponsor_background);
        mImage = itemView.findViewById(R.id.sponsor_content);
        mContentTitle = itemView.findViewById(R.id.sponsor_content_title);
        mRedirectUrl = itemView.findViewById(R.id.sponsor_redirect_url);
        mButtonSponsor = itemView.findViewById(R.id.button_sponsor);
        mDisplayName = itemView.findViewById(R.id.sponsor_from_display_name);
        mDisplayAdd = itemView.findViewById(R.id.sponsor_sponsored_by);
        mDot = itemView.findViewById(R.id.sponsor_dot);
    }

    @Override
    public void onViewRecycled() {
    }

    /**
     * Only the types "URL" and "PAG" produce a callback, and any other type ignores the tap. The
     * type must be non-null because equals is called on it, and this runs from a click, outside
     * the bind's try block.
     */
    private void handleClick(Post post, int position) {
        if (post.getType().equals("URL")) {
            mItemClickListener.onItemActionClick(itemView, position, TimelineAdapter.ACTION_URL);
        } else if (post.getType().equals("PAG")) {
            mItemClickListener.onItemActionClick(itemView, position, TimelineAdapter.ACTION_PAGE);
        }
    }

    @Override
    public void onBindViewHolder(Object o, int position) {
        try {
            Post post = (Post) o;
            // Undoes a GONE set by the catch below during an earlier failed bind on this recycled
            // holder.
            itemView.setVisibility(View.VISIBLE);

            AppUtils.setText(mDescription, post.getDescription());
            AppUtils.setText(mContentTitle, post.getContent_title());
            AppUtils.setText(mRedirectUrl, post.getRedirect_url_display());

            // The button text is set only when an activity is present, even though the resources
            // are taken from itemView.
            if (mActivity != null) {
                AppUtils.setText(mButtonSponsor, post.resolveCallToAction(itemView.getResources()));
            }
            if (post.getContent() != null && !post.getContent().isEmpty()) {
                mImage.setVisibility(View.VISIBLE);
                // Loads with no callback, so a failed load is not reported here.
                Picasso.get().load(post.getContent()).into(mImage, null);
            } else {
                mImage.setVisibility(View.GONE);
            }

            AppUtils.setText(mDisplayName, post.getFrom_display_name());
            // Sponsored posts show the dot and the sponsored string in place of a time.
            // Unsponsored posts show the formatted creation time, or hide both the dot and the
            // label when the time string is empty.
            if (post.getSponsoredflag()) {
                AppUtils.setText(mDot, mActivity.getResources().getString(R.string.dot));
                AppUtils.setText(mDisplayAdd, mActivity.getResources().getString(R.string.sponsored));
            } else {
                if (!AppUtils.checkIfStringNotEmpty(post.getCreated())) {
                    mDisplayAdd.setVisibility(View.GONE);
                    mDot.setVisibility(View.GONE);
                } else {
                    AppUtils.setText(mDot, mActivity.getResources().getString(R.string.dot));
                    AppUtils.setText(mDisplayAdd, DateTimeFormatUtils.getTimeResolvedString(mActivity, post.getCreated()));
                }
            }
            // When the name view is GONE, the dot and label are hidden with it, so no separator is
            // left showing without a name.
            if (mDisplayName.getVisibility() == View.GONE) {
                mDisplayAdd.setVisibility(View.GONE);
                mDot.setVisibility(View.GONE);
            }

            // The background is hidden only when all four fields are empty. For example, a post
            // with only a call to action keeps it visible. Each getter must return non-null here,
            // because a null reaches the catch below and hides the whole item.
            if (post.getContent().isEmpty() && post.getRedirect_url_display().isEmpty() && post.getContent_title().isEmpty() && post.getCalltoaction().isEmpty()) {
                mBackground.setVisibility(View.GONE);
            } else {
                mBackground.setVisibility(View.VISIBLE);
            }

            // The button and the whole card go through the same handleClick with this bind's post
            // and position.
            mButtonSponsor.setOnClickListener(v -> {
                handleClick(post, position);
            });

            itemView.setOnClickListener(v -> {
                handleClick(post, position);
            });

            if (mSettings != null) {
                DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

                mBackground.setBackgroundColor(appColors.getAd_background_Color());

                DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                if (mActivity != null) {
                    // The button tint defaults to the text/icon color, and WHITE or LIGHT switch
                    // it to the ad primary text color. BLACK keeps the default tint but clears the
                    // root background to transparent, while the remaining schemes leave the root
                    // background unchanged.
                    @ColorInt int backgroundColor = appColors.getText_icons_color();
                    if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        backgroundColor = appColors.getAd_primary_text_color();
                    } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                        mRootLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    try {
                        Drawable drawable = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.round_corners, null);
                        if (drawable != null) {
                            // SRC_ATOP paints the color only over the drawable's opaque pixels, so
                            // the rounded-corner shape keeps its transparent corners.
                            drawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                            mButtonSponsor.setBackground(drawable);

                            // The value from getScreenDensity times 5, truncated to an int. For
                            // example, 2.75 gives 13 pixels on each side.
                            int padding = (int) (AppUtils.getScreenDensity(mActivity.getResources()) * 5);
                            mButtonSponsor.setPadding(padding, padding, padding, padding);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

            itemView.setTag(this);
        } catch (Exception e) {
            // On any failure the item is hidden, so a partly bound card is never shown.
            itemView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
