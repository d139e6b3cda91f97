/*
 * Renders one Post in a timeline row and reports user actions through
 * BaseListAdapter.ItemEventListener. A bind may receive a Post or a TimelineObject holding Post
 * JSON. It sizes the media box from screen width and the post's ratio, fills name, text, time and
 * counts, shows media only for VID, PIC and EVI posts with content, then picks paddings from the
 * visibilities that result. The bound post stays in mPost, which the origin-click listener and the
 * deferred description task read later; onViewRecycled cancels the pending image load.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters2.SocialNavigator;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.squareup.picasso.Picasso;

public class PostViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.az";

    /**
     * Screen width in pixels, measured once in the constructor; the media box always takes this
     * width.
     */
    private int mWidth = 0;
    /**
     * Starts as half the width; each bind recomputes it from the post's ratio.
     */
    private int mHeight = 0;
    private BaseListAdapter.ItemEventListener mItemClickListener;

    private Activity mActivity;
    /**
     * Same object as mActivity, cast once for the AppCompat helpers; construction throws if the
     * activity is not an AppCompatActivity.
     */
    private AppCompatActivity mAppCombatActivity;

    private TextView mPostUserName;
    private TextView mPostContent;
    private TextView mPostTime;
    private TextView mPostLikeCount;
    private TextView mPostCommentCount;

    private ImageView mPostImage;
    private ImageView mPostUserImage;
    private ImageView mIndicator;
    private ImageView mTimeIcon;
    private ImageView mButtonShare;
    private ImageView mButtonComment;
    private ImageView mButtonMore;

    private RelativeLayout mUserLayout;
    private View mContentLayout;
    private View mPostContentImageLayout;

    private boolean mHasTopMargin;

    /**
     * Post of the latest bind; listeners and the deferred task read this field, so they act on
     * whatever post is bound when they run.
     */
    private Post mPost;

    private DefaultSettings mSettings;

    public PostViewHolder(View itemView, Activity fragmentActivity, boolean hasTopMargin, BaseListAdapter.ItemEventListener listener) {
        super(itemView);
        mActivity = fragmentActivity;
        mAppCombatActivity = (AppCompatActivity) mActivity;
        mItemClickListener = listener;
        mHasTopMargin = hasTopMargin;

        mSettings = DefaultSettings.getInstance();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        mWidth = displaymetrics.widthPixels;
        mHeight = mWidth / 2;

        mPostUserName = itemView.findViewById(R.id.user_name);
        mPostContent = itemView.findViewById(R.id.content_text);

        mPostTime = itemView.findViewById(R.id.time);
        mTimeIcon = itemView.findViewById(R.id.time_icon);

        mPostLikeCount = itemView.findViewById(R.id.num_likes);
        mPostCommentCount = itemView.findViewById(R.id.num_comments);

        mPostImage = itemView.findViewById(R.id.image);
        mPostUserImage = itemView.findViewById(R.id.user_image);
        mIndicator = itemView.findViewById(R.id.video_indicator);

        mButtonShare = itemView.findViewById(R.id.button_share);
        mButtonComment = itemView.findViewById(R.id.button_comment);
        mButtonMore = itemView.findViewById(R.id.button_more);

        mContentLayout = itemView.findViewById(R.id.content_layout);
        mPostContentImageLayout = itemView.findViewById(R.id.content_image_layout);
        mUserLayout = itemView.findViewById(R.id.user_layout);
    }

    @Override
    public void onViewRecycled() {
        try {
            // Stops a pending Picasso load so a late result is not drawn into the view after it is
            // reused for another post.
            Picasso.get().cancelRequest(mPostImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(Object object, int position) {
        // Timeline entries carry the post as JSON text, parsed into a new Post on every bind.
        if (object instanceof TimelineObject) {
            TimelineObject temp = (TimelineObject) object;
            Gson gson = new Gson();
            object = gson.fromJson(temp.getObject(), Post.class);
        }

        mPost = (Post) object;
        try {
            // The ratio is clamped to at least 1.0, so the media box is never taller than wide;
            // the clamp is written back into the Post.
            if (mPost.getRatio() < 1.0) {
                mPost.setRatio(1.0);
            }

            mButtonShare.setImageDrawable(null);

            ThemeUtils.setIconColor(mIndicator, R.drawable.icon_video, Color.WHITE);
            ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            ThemeUtils.setProminentIconColor(mButtonShare, R.drawable.icon_share);

            // Height is width divided by ratio: width 1080 and ratio 1.5 give 720, while a ratio
            // of 0.6 is clamped to 1.0 and gives 1080.
            mHeight = (int) ((double) mWidth / mPost.getRatio());
            RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mPostContentImageLayout.getLayoutParams();
            mlayoutParams.height = mHeight;
            mlayoutParams.width = mWidth;
            mPostContentImageLayout.setLayoutParams(mlayoutParams);

            // Posts whose origin is "EXT" show the origin user's full name; all others show the
            // screen name.
            String userName = mPost.getOrigin().equals("EXT") ? mPost.getOrigin_user_full_name() : mPost.getUser_screenname();

            // Reset Imageviews
            mPostImage.setImageDrawable(null);
            mPostUserImage.setImageDrawable(null);
            mIndicator.setVisibility(View.GONE);

            mPostUserName.setText(userName);

            // A non-empty description is shown later by setPostContent, which also makes the
            // content layout visible; otherwise the title is rendered as HTML, or the layout is
            // hidden when the title is empty.
            if (!mPost.getDescription().isEmpty()) {
                setPostContent();
            } else {
                if (mPost.getContent_title().isEmpty()) {
                    mContentLayout.setVisibility(View.GONE);
                } else {
                    mContentLayout.setVisibility(View.VISIBLE);

                    mPostContent.setText(Html.fromHtml(mPost.getContent_title()));
                }
            }

            mPostTime.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, mPost.getCreated()));

            // Setting likes and comments
            mPostLikeCount.setText(String.valueOf(mPost.getNum_likes()));
            mPostCommentCount.setText(String.valueOf(mPost.getNum_comments()));

            SocialNavigator.resolveOriginIcon(mPost.getOrigin_name(), mPostUserImage);

            // Video posts show the indicator now; the image-load callback below turns it on again
            // for VID and EVI once the image arrives.
            mIndicator.setVisibility(mPost.getType().equals("VID") ? View.VISIBLE : View.GONE);

            // Settings Click Listeners
            itemView.setOnClickListener(view -> {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(view, position);
            });

            // Taps on the text go to the same onItemClick as taps on the row.
            mPostContent.setOnClickListener(view -> {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(view, position);
            });

            // The popup gets the post and position of this bind.
            mButtonMore.setOnClickListener(view -> showPopUp(view, mPost, position));

            // Share and comment are reported as action events keyed by post id and position, with
            // no view passed.
            mButtonShare.setOnClickListener(view -> {
                if (mItemClickListener != null)
                    mItemClickListener.onActionEvent(null, mPost.getId(), WsConstants.ACTION_SHARE, position, null);
            });

            mButtonComment.setOnClickListener(view -> {
                if (mItemClickListener != null)
                    mItemClickListener.onActionEvent(null, mPost.getId(), WsConstants.ACTION_COMMENT, position, null);
            });

            // Settings ImageView
            if (mPost.getNum_comments() > 0) {
                if (mSettings != null) {
                    mButtonComment.setColorFilter(mSettings.getSettings().getStyle().getColors().getAccent_color(), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    mPostCommentCount.setTextColor(mSettings.getSettings().getStyle().getColors().getAccent_color());
                }
            } else {
                mButtonComment.setColorFilter(null);
                mPostCommentCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
            }

            if (mPost.getType().equals("VID") ||
                    mPost.getType().equals("PIC") ||
                    mPost.getType().equals("EVI")) {
                // Media posts with null or empty content hide the media box like other types.
                if (mPost.getContent() != null && !mPost.getContent().equals("")) {
                    if (mSettings != null) {
                        // A random colored drawable based on the primary color fills the image
                        // until the load completes.
                        mPostImage.setImageDrawable(ColorUtils.getRandomColoredDrawable(mSettings.getSettings().getStyle().getColors().getPrimary_color()));
                    }

                    AppUtils.loadImageWithLightPlaceholder(mActivity, mPostImage, mPost.getContent(), new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (mPost.getType().equals("VID") || mPost.getType().equals("EVI")) {
                                mIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load is reported as ACTION_LOADING_FAILED with this post's
                            // id and position.
                            if (mItemClickListener != null)
                                mItemClickListener.onActionEvent(null, mPost.getId(), WsConstants.ACTION_LOADING_FAILED, position, null);
                        }
                    });

                    // Full-screen requests pass the whole row view; the other action events pass
                    // null.
                    mPostImage.setOnClickListener(view -> {
                        if (mItemClickListener != null)
                            mItemClickListener.onActionEvent(itemView, mPost.getId(), WsConstants.ACTION_VIEW_FULLSCREEN, position, null);
                    });

                    mPostContentImageLayout.setVisibility(View.VISIBLE);
                } else {
                    mPostContentImageLayout.setVisibility(View.GONE);
                }
            } else {
                mPostContentImageLayout.setVisibility(View.GONE);
            }

            // The user area opens the origin profile only when the post names an origin; otherwise
            // a listener left from an earlier bind is removed.
            if (mPost.getOrigin_name() != null && !mPost.getOrigin_name().isEmpty()) {
                mUserLayout.setOnClickListener(mOriginButton);
            } else {
                mUserLayout.setOnClickListener(null);
            }

            // Without media, content has no top padding and the user area a 5 dp bottom; with
            // media, content top is 10 raw pixels and the user area bottom 15 dp. When a
            // description is pending, the content visibility read here is still the value from
            // before this bind.
            if (mPostContentImageLayout.getVisibility() == View.GONE) {
                mContentLayout.setPadding(AppUtils.convertDpToPixel(10), 0, AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15));

                mUserLayout.setPadding(AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15),
                        AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(5));

            } else {
                mContentLayout.setPadding(AppUtils.convertDpToPixel(10), 10, AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15));

                mUserLayout.setPadding(AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15),
                        AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15));
            }

            // With both content and media hidden, the user area gets 15 dp top and bottom,
            // overriding the branch above.
            if (mContentLayout.getVisibility() == View.GONE && mPostContentImageLayout.getVisibility() == View.GONE) {
                mUserLayout.setPadding(AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15),
                        AppUtils.convertDpToPixel(10), AppUtils.convertDpToPixel(15));
            }


            // Inside the try here, so a bind error also skips the margin.
            BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        itemView.setTag(mPost);
    }

    /**
     * Reads mPost at click time; the profile URL is used when non-empty, otherwise the content
     * URL.
     */
    private View.OnClickListener mOriginButton = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            SocialNavigator.resolveSocialMediaUserProfile(mAppCombatActivity, mPost.getOrigin_name(), !mPost.getProfileUrl().isEmpty() ? mPost.getProfileUrl() : mPost.getContent_url(), mPost.getOrigin_screenname());
        }
    };

    /**
     * Sets the HTML description on a later loop pass. The task does nothing if the holder was
     * rebound to another post before it runs. The catch covers only the posting itself, not the
     * task. Links open through launchHTMLFromUrl.
     */
    private void setPostContent() {
        try {
            final Post post = mPost;
            // A Handler made without a looper uses the calling thread's looper, so the task runs
            // on that thread after this bind returns.
            Handler uiHandler = new Handler();
            uiHandler.post(() -> {
                if (mActivity != null && post == mPost) {
                    mActivity.runOnUiThread(() -> {
                        LinkUtils.setTextViewHTML(mPostContent, post.getDescription(), link -> {
                            WSFragmentActivity.launchHTMLFromUrl(mAppCombatActivity, link);
                        });
                        mContentLayout.setVisibility(View.VISIBLE);
                    });
                }

            });
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any menu item reports ACTION_REPORT_ABUSE for the post captured at bind; returning true
     * marks the click as handled.
     */
    private void showPopUp(View v, final Post post, final int position) {
        PopupMenu popup = new PopupMenu(mActivity, v);
        popup.setOnMenuItemClickListener(item -> {
            if (mItemClickListener != null)
                mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_REPORT_ABUSE, position, null);
            return true;
        });
        popup.inflate(R.layout.timeline_option_menu);
        popup.show();
    }
}
