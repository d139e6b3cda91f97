/*
 * Fills one recycler row with a social post, either passed directly as a Post or as a
 * TimelineObject whose JSON is parsed into one. The constructor measures the screen width and
 * looks up every child view once; each bind then sizes the image area, styles the open button from
 * the app settings, fills the text and counts, loads the image with Picasso and attaches click
 * listeners. Those listeners report row clicks and share, comment and report actions to the
 * ItemEventListener. The mPost field holds the post from the latest bind, and the listeners read
 * it when clicked. onViewRecycled cancels any image load still pending for the row.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.BaseListAdapter.ItemEventListener;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters2.SocialNavigator;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.squareup.picasso.Picasso;

import java.net.URI;

public class TimelinePostViewHolder  extends BaseViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.ay";

    private ItemEventListener mItemClickListener;

    private TextView mPostCommentCount;
    private TextView mPostLikeCount;
    private TextView mPostTime;
    private TextView mPostUserName;
    private TextView mPostContent;
    private TextView mContentTitle;
    private TextView mContentUrl;
    private TextView mButtonOpen;

    private ImageView mPostImage;
    private ImageView mPostUserImage;
    private ImageView mIndicator;

    private ImageView mTimeIcon;
    private ImageView mButtonShare;
    private ImageView mButtonComment;
    private ImageView mButtonMore;

    /**
     * Width is the screen width in pixels. Height starts at half of it and is replaced on each
     * bind by width divided by the post's ratio.
     */
    private int mHeight;
    private int mWidth;

    /**
     * Post from the most recent bind. mOriginButton and the click lambdas read this field when
     * they run, so they act on whichever post is bound at that moment.
     */
    private Post mPost;

    private Activity mActivity;
    private AppCompatActivity mAppCombatActivity;
    private DefaultSettings mSettings;

    private boolean mHasTopMargin;

    /**
     * Shared by every bind but attached only when the post has an origin name. The profile URL is
     * passed when it is non-empty; otherwise the content URL is passed.
     */
    private View.OnClickListener mOriginButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SocialNavigator.resolveSocialMediaUserProfile(mAppCombatActivity, mPost.getOrigin_name(),
                    !mPost.getProfileUrl().isEmpty()? mPost.getProfileUrl() : mPost.getContent_url(),
                    mPost.getOrigin_screenname());

        }
    };

    private RelativeLayout mUserLayout;
    private RelativeLayout mPostUrlImageLayout;
    private View mPostUrlLayout;

    public TimelinePostViewHolder(View itemView, Activity activity, boolean hasTopMargin, ItemEventListener itemClickListener) {
        super(itemView);

        mActivity = activity;
        // Same object as mActivity; the cast throws ClassCastException if the activity is not an
        // AppCompatActivity.
        mAppCombatActivity = (AppCompatActivity) activity;
        mItemClickListener = itemClickListener;
        mHasTopMargin = hasTopMargin;

        mSettings = DefaultSettings.getInstance();

        // Measured once per holder, e.g. a 1080 px wide screen gives mWidth 1080 and an initial
        // mHeight of 540.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mWidth = displaymetrics.widthPixels;
        mHeight = mWidth/2;

        mPostUserName = (TextView) itemView.findViewById(R.id.user_name);
        mPostContent = (TextView) itemView.findViewById(R.id.content_text);
        mPostTime = (TextView) itemView.findViewById(R.id.time);
        mTimeIcon = (ImageView) itemView.findViewById(R.id.time_icon);

        mPostLikeCount = (TextView) itemView.findViewById(R.id.num_likes);
        mPostCommentCount = (TextView) itemView.findViewById(R.id.num_comments);

        mContentTitle = (TextView) itemView.findViewById(R.id.content_title);
        mContentUrl = (TextView) itemView.findViewById(R.id.content_url);

        mPostImage = (ImageView) itemView.findViewById(R.id.image);
        mPostUrlImageLayout = (RelativeLayout) itemView.findViewById(R.id.post_url_image_layout);

        mPostUserImage = (ImageView) itemView.findViewById(R.id.user_image);
        mIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);

        mButtonShare = (ImageView) itemView.findViewById(R.id.button_share);
        mButtonComment = (ImageView) itemView.findViewById(R.id.button_comment);
        mButtonMore = (ImageView) itemView.findViewById(R.id.button_more);

        mPostUrlLayout = itemView.findViewById(R.id.post_url_layout);

        mUserLayout = (RelativeLayout) itemView.findViewById(R.id.user_layout);

        mButtonOpen = (TextView) itemView.findViewById(R.id.button_open);
    }

    /**
     * The no-argument Handler posts to the calling thread's looper, and the runnable then hops to
     * the UI thread, so the HTML is set later than the bind. mPost is read only when it finally
     * runs, and links inside the text open through WSFragmentActivity.launchHTMLFromUrl.
     */
    private void setPostContent() {
        try {
            final Handler handler = new Handler();
            handler.post(() ->  {

                if(mActivity != null){
                    mActivity.runOnUiThread(() -> LinkUtils.setTextViewHTML(
                            mPostContent,
                            mPost.getDescription(),
                            url -> WSFragmentActivity.launchHTMLFromUrl(mAppCombatActivity, url)
                    ));
                }
            });

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any item picked from the menu reports ACTION_REPORT_ABUSE, because the clicked item is never
     * inspected. Returning true marks the click as handled.
     */
    private void showPopUp(View v, Post post, int position) {
        PopupMenu popup = new PopupMenu(mActivity, v);
        popup.setOnMenuItemClickListener(item -> {
            if(mItemClickListener != null) {
                mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_REPORT_ABUSE, position, null);
            }
            return true;
        });

        popup.inflate(R.layout.timeline_option_menu);
        popup.show();
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        // A TimelineObject carries the post as a JSON string. Anything else must already be a
        // Post, or the cast below throws ClassCastException outside the try, before any view
        // changes.
        if(object instanceof TimelineObject) {
            TimelineObject tl = (TimelineObject) object;
            object = new Gson()
                    .fromJson(tl.getObject(), Post.class);
        }
        mPost = (Post) object;

        // Any exception here skips the remaining steps of the bind, but the tag is still set after
        // the try.
        try {
            mButtonShare.setImageDrawable(null);
            ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            ThemeUtils.setProminentIconColor(mButtonShare, R.drawable.icon_share);

            // image area spans the screen width, height follows the post's aspect ratio
            mHeight = (int) ((double) mWidth/mPost.getRatio());
            // Example: width 1080 and ratio 1.5 give a 720 px tall image area.
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) mPostUrlImageLayout.getLayoutParams();
            params.height = mHeight;
            params.width = mWidth;
            mPostUrlImageLayout.setLayoutParams(params);

            // The text/icon color is the default. The WHITE scheme switches to the dark primary
            // color and LIGHT switches to the primary text color.
            if(mSettings != null && mActivity != null) {
                int buttonColor = mSettings.getSettings()
                        .getStyle()
                        .getColors()
                        .getText_icons_color();

                if (mSettings.getSettings()
                        .getStyle()
                        .getAppearance()
                        .getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    buttonColor = mSettings.getSettings()
                                    .getStyle()
                                    .getColors()
                                    .getDark_primary_color();
                } else if (mSettings.getSettings()
                                            .getStyle()
                                            .getAppearance()
                                            .getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    buttonColor = mSettings.getSettings()
                            .getStyle()
                            .getColors()
                            .getPrimary_text_color();
                }

                // Kept in its own try so a failure while styling the button does not stop the rest
                // of the bind.
                try {
                    Drawable drawable = ResourcesCompat
                            .getDrawable(mActivity.getResources(), R.drawable.round_corners, null);
                    if (drawable != null) {

                        drawable.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
                        mButtonOpen.setBackground(drawable);

                        // Five units scaled by AppUtils.getScreenDensity, e.g. a density of 3.0
                        // gives 15 px on every side.
                        int padding = (int) (AppUtils.getScreenDensity(mActivity.getResources()) * 5);
                        mButtonOpen.setPadding(padding, padding, padding, padding);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // external posts show the original author's full name
            String user = mPost.getOrigin().equals("EXT") ?
                    mPost.getOrigin_user_full_name() :
                    mPost.getUser_screenname();

            // Rows are reused, so old images are cleared to keep the previous post's pictures from
            // showing until the new ones load.
            mPostImage.setImageDrawable(null);
            mPostUserImage.setImageDrawable(null);
            mPostUserName.setText(user);

            // An empty description falls back to the content title as plain text. Otherwise the
            // description is rendered as HTML asynchronously.
            if (mPost.getDescription().isEmpty()){
                AppUtils.setText(mPostContent, mPost.getContent_title());
            } else {
                setPostContent();
            }

            mPostTime.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, mPost.getCreated()));

            mPostLikeCount.setText(String.valueOf(mPost.getNum_likes()));
            mPostCommentCount.setText(String.valueOf(mPost.getNum_comments()));

            SocialNavigator.resolveOriginIcon(mPost.getOrigin_name(),mPostUserImage);

            // Each listener captures this bind's position. Rebinding the row replaces every one of
            // them.
            itemView.setOnClickListener(view -> {
                if(mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });

            mPostContent.setOnClickListener(view -> {
                if(mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });

            mButtonMore.setOnClickListener(view -> showPopUp(view, mPost, position));

            mButtonShare.setOnClickListener(view -> {
                if(mItemClickListener != null) {
                    mItemClickListener.onActionEvent(null, mPost.getId(), WsConstants.ACTION_SHARE, position, null);
                }
            });

            mButtonComment.setOnClickListener(view -> {
                if(mItemClickListener != null) {
                    mItemClickListener.onActionEvent(null, mPost.getId(), WsConstants.ACTION_COMMENT, position, null);
                }
            });

            // Posts with comments tint the comment icon and count with the accent color, but only
            // when settings exist.
            if(mPost.getNum_comments()>0){
                if (mSettings != null) {
                    mButtonComment.setColorFilter(mSettings.getSettings().getStyle().getColors().getAccent_color(), PorterDuff.Mode.SRC_ATOP);
                    mPostCommentCount.setTextColor(mSettings.getSettings().getStyle().getColors().getAccent_color());
                }
            } else {
                // The filter and color are reset explicitly because a recycled row may still carry
                // the accent tint from an earlier post.
                mButtonComment.setColorFilter(null);
                mPostCommentCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
            }

            // A null or empty content URL hides the whole image area. Otherwise it is shown and
            // Picasso loads the image, falling back to no_image on error.
            if(mPost.getContent() == null || mPost.getContent().equals("")){
                mPostUrlImageLayout.setVisibility(View.GONE);
            } else {
                mPostUrlImageLayout.setVisibility(View.VISIBLE);

                Picasso.get()
                        .load(mPost.getContent())
                        .error(R.drawable.no_image)
                        .into(mPostImage, null);
            }

            try {
                // Only the authority (host and port) of the content URL is shown. A null or
                // malformed URL throws, and the catch clears the field so the previous row's text
                // does not remain.
                URI url = URI.create(mPost.getContent_url());
                AppUtils.setText(mContentUrl, url.getAuthority());
            } catch (Exception e) {
                mContentUrl.setText("");
                e.printStackTrace();
            }

            AppUtils.setText(mContentTitle, mPost.getContent_title());

            mPostImage.setOnClickListener(view -> {
                if(mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });

            // Setting null on the else branch removes a listener left by an earlier bind of this
            // reused row.
            if(mPost.getOrigin_name() != null && !mPost.getOrigin_name().isEmpty()) {
                mUserLayout.setOnClickListener(mOriginButton);
            } else {
                mUserLayout.setOnClickListener(null);
            }

            // Adjusts the row's margins through the adapter helper, using the top-margin flag
            // given at construction and the current position.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        } catch (Exception e){
            e.printStackTrace();
        }

        // Set outside the try, so the tag holds the post even when binding failed partway.
        itemView.setTag(mPost);
    }

    /**
     * Cancels any Picasso request still targeting mPostImage, so a late image cannot land in a row
     * now showing another post.
     */
    @Override
    public void onViewRecycled() {
        try {
            Picasso.get().cancelRequest(mPostImage);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
