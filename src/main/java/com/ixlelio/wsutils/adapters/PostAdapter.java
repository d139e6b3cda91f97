/*
 * Feeds a list of posts into a RecyclerView-style list and picks one of three post layouts (grid
 * cell, timeline card or image stripe) from a display-type string given at construction. Header
 * and sponsored items are handed to separate holder classes. The constructor measures the screen
 * once into mWidth and mHeight, and the inner holders read these shared sizes when they size
 * images. Every user action, such as a tap, like, comment, report or a failed image load, goes out
 * through mItemClickListener as an item click or an action event carrying the post id and list
 * position.
 */
package com.ixlelio.wsutils.adapters;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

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
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.viewholders.PostLikeViewHolder;
import com.ixlelio.wsutils.viewholders.SponsorViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.util.ArrayList;
import java.util.Random;

/**
 * Items are kept as Object so Content headers and Post entries can share one list; the inner
 * holders cast each bound item back to Post.
 */
public class PostAdapter extends BaseListAdapter<Object> {
    private static final String TAG = PostAdapter.class.getCanonicalName();

    /**
     * Used for screen metrics, resources, menus and navigation, and passed into the header and
     * sponsor holders.
     */
    private WSBaseActivity mActivity;
    /**
     * Shared cell width in pixels, set by resizeViews and read by every inner holder to size
     * images.
     */
    private int mWidth;
    /**
     * Shared image height; TimelineViewHolder overwrites it on each bind from the post ratio, so
     * it holds the height of the last bound timeline post.
     */
    private int mHeight;
    /**
     * Divisor for cell size in resizeViews and the row count passed to grid margins; the
     * constructor replaces this default.
     */
    private int mRowSize = 2;
    private boolean mHasTopMargin;
    /**
     * Package-private so the inner holders' click lambdas and load callbacks can reach it; they
     * read it when the event fires.
     */
    BaseListAdapter.ItemEventListener mItemClickListener;
    /**
     * Given only to SponsorViewHolder when it is created.
     */
    private OnItemActionClickListener mItemActionClickListener;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int GRID = 0;
    private static final int TIMELINE = 1;
    private static final int STRIPES = 2;
    private static final int HEADER = 3;
    private static final int SPONSOR = 4;

    /**
     * One of the "wspost..." keys matched in resizeViews and viewType; unknown keys fall back to
     * the timeline view and full-screen sizing.
     */
    private String mDisplayType;
    private DefaultSettings mSettings;

    /**
     * No filtering is done here; every query returns null.
     */
    @Override
    public ArrayList<Object> filterData(String queryConstraint) {
        return null;
    }

    /**
     * Builds the empty list and then sizes cells at once, so activity, display type and row size
     * have to be set before resizeViews runs.
     */
    public PostAdapter(WSBaseActivity activity, String displayType, int rowSize, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        this.mActivity = activity;
        this.mDisplayType = displayType;
        this.mRowSize = rowSize;
        this.mHasTopMargin = hasTopMargin;
        mSettings = DefaultSettings.getInstance();
        resizeViews(mRowSize);
    }

    /**
     * The Content test runs before the sponsor test, so Content items take HEADER ahead of
     * SPONSOR, and any other post that is not sponsored gets the one type fixed by the display
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        Post post = (Post) mObjects.get(position);
        if (mObjects.get(position) instanceof Content) {
            return HEADER;
        }
        return post != null && post.isSponsored() ? SPONSOR : viewType();
    }

    /**
     * Maps each view type code to its layout and holder; TIMELINE and any unknown code share the
     * timeline layout.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch(viewType) {
            case HEADER:
                view = inflater.inflate(R.layout.header_item, parent, false);
                // The header holder gets the click listener at creation, so a listener set later
                // does not reach headers that already exist.
                holder = new PostLikeViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
                break;
            case STRIPES:
                view = inflater.inflate(R.layout.post_stripe_item, parent, false);
                holder = new StripeViewHolder(view);
                break;
            case GRID:
                view = inflater.inflate(R.layout.post_grid_item, parent, false);
                holder = new GridViewHolder(view);
                break;
            case SPONSOR:
                view = inflater.inflate(R.layout.sponsor_timeline_item, parent, false);
                // Sponsored rows report their actions through the action listener, not the item
                // click listener.
                holder = new SponsorViewHolder(view, mActivity, mHasTopMargin, mItemActionClickListener);
                break;
            case TIMELINE:
            default:
                view = inflater.inflate(R.layout.post_timeline_item, parent, false);
                holder = new TimelineViewHolder(view);
        }

        return holder;
    }

    /**
     * Runs the base recycling first, then lets the holder reset its own view state before reuse.
     */
    @Override
    public void onViewRecycled(BaseViewHolder baseViewHolder) {
        super.onViewRecycled(baseViewHolder);
        baseViewHolder.onViewRecycled();
    }

    /**
     * Reads the real display size in pixels; rowSize is a divisor here, so it must be non-zero for
     * the timeline, stripe and grid types.
     */
    private void resizeViews(int rowSize) {
        mRowSize = rowSize;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        switch(mDisplayType) {
            // No break here, so stripes fall through and share the timeline size.
            case "wspoststripes": {
                // sized like the timeline
            }
            case "wsposttimeline": {
                // Full width, height a fraction of it: a 1080 px screen with rowSize 2 gives 1080
                // by 540.
                mWidth = displayMetrics.widthPixels;
                mHeight = mWidth / mRowSize;
                break;
            }
            case "wspostgrid": {
                // Square cells split across the row: 1080 px with rowSize 2 gives 540 by 540.
                mWidth = displayMetrics.widthPixels / mRowSize;
                mHeight = mWidth;
                break;
            }
            // The "withheader" keys also land here, so they are sized to the full screen even
            // though viewType maps them to timeline or stripes.
            default: {
                mWidth = displayMetrics.widthPixels;
                mHeight = displayMetrics.heightPixels;
                break;
            }
        }
    }

    /**
     * Turns the display type into a holder type; the "withheader" variants reuse the plain
     * timeline and stripe layouts, and the header row itself comes from the Content check in
     * getItemViewType.
     */
    private int viewType() {
        int viewType;
        switch(mDisplayType) {
            case "wsposttimelinewithheader":
            case "wsposttimeline": {
                viewType = TIMELINE;
                break;
            }
            case "wspostgrid": {
                viewType = GRID;
                break;
            }
            case "wspoststripeswithheader":
            case "wspoststripes": {
                viewType = STRIPES;
                break;
            }
            default: {
                viewType = TIMELINE;
            }
        }
        return viewType;
    }

    /**
     * Set this before the list creates sponsor holders, since each holder keeps the value it was
     * built with.
     */
    public void setOnItemActionClickListener(OnItemActionClickListener listener) {
        this.mItemActionClickListener = listener;
    }

    /**
     * Taps in the timeline, stripe and grid holders read this field when they fire, but header
     * holders keep the value passed when they were created.
     */
    public void setOnItemClickListener(BaseListAdapter.ItemEventListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Full-width image stripe with either a link card (for URL posts) or a title and author
     * overlay on top of it.
     */
    public class StripeViewHolder extends BaseViewHolder {
        private final String TAG = StripeViewHolder.class.getCanonicalName();
        public ImageView mImage;
        private View mPostUrlContent;
        private TextView mPostUrlText;
        private TextView mPostUrlBase;
        private View mPostContent;
        private TextView mPostTitle;
        private TextView mPostOriginScreenname;
        private View mStripOverlay;

        StripeViewHolder(View itemView) {
            super(itemView);
            this.mImage = itemView.findViewById(R.id.post_image);
            this.mPostUrlContent = itemView.findViewById(R.id.post_url_content);
            this.mPostUrlText = itemView.findViewById(R.id.post_url_text);
            this.mPostUrlBase = itemView.findViewById(R.id.post_url_base);
            this.mPostContent = itemView.findViewById(R.id.post_content);
            this.mPostTitle = itemView.findViewById(R.id.post_title);
            this.mPostOriginScreenname = itemView.findViewById(R.id.post_origin_screenname);
            this.mStripOverlay = itemView.findViewById(R.id.stripe_overlay);
            this.mStripOverlay.setAlpha(0.47058824F);
        }

        @Override
        public void onBindViewHolder(Object object, int position) {
            try {
                Post post = (Post) object;
                // A URL that is empty or only whitespace skips the link section, and the URL
                // card's visibility is then left as it was.
                if (!post.getContent_url().matches("\\s*")) {
                    AppUtils.setText(this.mPostUrlText, post.getContent_title());
                    try {
                        // Shows only the host part of the link, for example the authority of a
                        // full article URL; a malformed URL is printed and the text is left
                        // unchanged.
                        AppUtils.setText(this.mPostUrlBase, URI.create(post.getContent_url()).getAuthority());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.mPostUrlContent.setVisibility(post.getType().equals("URL") ? View.VISIBLE : View.GONE);
                }

                // Non-URL posts show description and author, and the content block is hidden for
                // URL posts so the link card takes its place.
                if (!post.getType().equals("URL")) {
                    AppUtils.setText(this.mPostTitle, post.getDescription());
                    AppUtils.setText(this.mPostOriginScreenname, post.getUser_screenname());
                }
                this.mPostContent.setVisibility(post.getType().equals("URL") ? View.GONE : View.VISIBLE);
                // Devices whose smallest width is at least 720 get the taller stripe dimension,
                // all others the shorter one.
                final int stripHeight = AppUtils.getSmallestWidth(mActivity) >= 720.0F ? mActivity.getResources().getDimensionPixelSize(R.dimen.list_item_350dp) : mActivity.getResources().getDimensionPixelSize(R.dimen.list_item_220dp);
                // Image is requested at two thirds of the cell width, for example 1080 / 1.5 = 720
                // px wide, at the stripe height.
                AppUtils.loadImageWithLightPlaceholderDeepScale(mActivity, this.mImage, post.getContent(), (double) mWidth / 1.5D, stripHeight, new Callback() {
                    @Override
                    public void onSuccess() {
                        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Matrix matrix = mImage.getImageMatrix();
                        matrix.postTranslate(0.0f, 0.0f);
                        mImage.setImageMatrix(matrix);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load is reported with the position captured at bind time.
                        if (mItemClickListener != null) {
                            mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_LOADING_FAILED, position, null);
                        }
                    }
                });
                // The tag on this row is the holder itself, while TimelineViewHolder tags its row
                // with the post.
                this.itemView.setTag(this);
                this.itemView.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                });
                // Stripes are laid out one per row, so the margin helper gets a row count of 1.
                BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears any transform left on the image matrix so the next bound image starts from
         * identity.
         */
        @Override
        public void onViewRecycled() {
            this.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Matrix matrix = this.mImage.getImageMatrix();
            matrix.reset();
            this.mImage.setImageMatrix(matrix);
        }
    }

    /**
     * Social-post card: author, text, time, like and comment counts, an optional image or link
     * preview, and an overflow menu.
     */
    public class TimelineViewHolder extends BaseViewHolder {
        private final String TAG = TimelineViewHolder.class.getCanonicalName();
        private TextView mPostUserName;
        private TextView mPostContent;
        private TextView mPostTime;
        private TextView mPostLikeCount;
        private TextView mPostCommentCount;
        private TextView mPostUrlText;
        private TextView mPostUrlBase;
        private ImageView mPostImage;
        private ImageView mPostUserImage;
        private ImageView mButtonLike;
        private ImageView mButtonComment;
        private ImageView mButtonMore;
        private ImageView mIndicator;
        private View mPostContentImageLayout;
        private RelativeLayout mUserLayout;
        private View mPostUrlContent;
        private final View mPostContentLayout;

        TimelineViewHolder(View itemView) {
            super(itemView);
            this.mPostUserName = itemView.findViewById(R.id.post_user_name);
            this.mPostContent = itemView.findViewById(R.id.post_content_text);
            this.mPostTime = itemView.findViewById(R.id.post_time);
            this.mPostLikeCount = itemView.findViewById(R.id.post_num_likes);
            this.mPostCommentCount = itemView.findViewById(R.id.post_num_comments);
            this.mPostUrlText = itemView.findViewById(R.id.post_url_text);
            this.mPostUrlBase = itemView.findViewById(R.id.post_url_base);
            this.mPostImage = itemView.findViewById(R.id.post_image);
            this.mPostUserImage = itemView.findViewById(R.id.post_user_image);
            this.mIndicator = itemView.findViewById(R.id.video_indicator);
            this.mButtonLike = itemView.findViewById(R.id.button_like);
            this.mButtonComment = itemView.findViewById(R.id.button_comment);
            this.mButtonMore = itemView.findViewById(R.id.button_more);
            this.mPostContentLayout = itemView.findViewById(R.id.post_content_layout);
            this.mPostContentImageLayout = itemView.findViewById(R.id.post_content_image_layout);
            this.mPostUrlContent = itemView.findViewById(R.id.post_url_content);
            this.mUserLayout = itemView.findViewById(R.id.user_layout);
        }

        /**
         * Posts the HTML rendering to a Handler and then to the UI thread, so the description with
         * clickable links is set after bind returns; each tapped link opens in WSFragmentActivity.
         */
        private void setPostContent(Post post) {
            try {
                Handler mainHandler = new Handler();
                Runnable myRunnable = () -> {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> {
                            LinkUtils.setTextViewHTML(mPostContent, post.getDescription(), url -> {
                                WSFragmentActivity.launchHTMLFromUrl(mActivity, url);
                            });
                        });
                    }
                };
                mainHandler.post(myRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(Object object, final int position) {
            try {
                final Post post = (Post) object;
                // Ratios below 1 are raised to 1 so the image is never taller than it is wide:
                // width 1080 with ratio 0.5 gives 1080, with ratio 1.5 gives 720.
                if (post.getRatio() < 1.0D) {
                    post.setRatio(1.0D);
                }

                mHeight = (int) ((double) mWidth / post.getRatio());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mPostContentImageLayout.getLayoutParams();
                params.height = mHeight;
                params.width = mWidth;
                this.mPostContentImageLayout.setLayoutParams(params);
                // External-origin posts show the original author's full name, all others the local
                // screen name.
                String username = post.getOrigin().equals("EXT") ? post.getOrigin_user_full_name() : post.getUser_screenname();
                // Images and the video badge are cleared first so a recycled row never shows the
                // previous post's pictures.
                this.mPostImage.setImageDrawable(null);
                this.mPostUserImage.setImageDrawable(null);
                this.mIndicator.setVisibility(View.GONE);
                this.mPostUserName.setText(username);
                ThemeUtils.setTitleTextColor(this.mPostUserName);
                ThemeUtils.setSubTitleTextColor(this.mPostContent);
                this.mPostContentLayout.setBackgroundColor(Color.TRANSPARENT);
                // An empty description falls back to the content title parsed as HTML; otherwise
                // the deferred link-aware rendering is used.
                if (post.getDescription().isEmpty()) {
                    this.mPostContent.setText(Html.fromHtml(post.getContent_title()));
                } else {
                    this.setPostContent(post);
                }

                this.mPostTime.setText(DateTimeFormatUtils.getTimeResolvedString(mActivity, post.getCreated()));
                this.mPostLikeCount.setText(String.valueOf(post.getNum_likes()));
                this.mPostCommentCount.setText(String.valueOf(post.getNum_comments()));
                // A null origin name leaves the user image empty from the reset above; unknown
                // names get the generic domain icon.
                if (post.getOrigin_name() != null) {
                    switch(post.getOrigin_name()) {
                        case "FACEBOOK":
                            this.mPostUserImage.setImageResource(R.drawable.icon_facebook);
                            break;
                        case "INSTAGRAM":
                            this.mPostUserImage.setImageResource(R.drawable.icon_instagram);
                            break;
                        case "TWITTER":
                            this.mPostUserImage.setImageResource(R.drawable.icon_twitter);
                            break;
                        case "YOUTUBE":
                            this.mPostUserImage.setImageResource(R.drawable.icon_youtube);
                            break;
                        case "FLICKR":
                            this.mPostUserImage.setImageResource(R.drawable.icon_flickr);
                            break;
                        case "TUMBLR":
                            this.mPostUserImage.setImageResource(R.drawable.icon_tumblr);
                            break;
                        default:
                            this.mPostUserImage.setImageResource(R.drawable.icon_domain);
                    }
                }

                if (post.getType().equals("VID")) {
                    this.mIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.mIndicator.setVisibility(View.GONE);
                }

                // Row, text, menu, like and comment taps all report the position captured at this
                // bind.
                this.itemView.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                });
                this.mPostContent.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                });
                this.mButtonMore.setOnClickListener(view -> {
                    PopupMenu popup = new PopupMenu(mActivity, view);
                    // Any item picked from the overflow menu is reported as a report-abuse action.
                    popup.setOnMenuItemClickListener(item -> {
                        if (mItemClickListener != null) {
                            mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_REPORT_ABUSE, position, null);
                        }
                        return true;
                    });
                    int menuRes = R.menu.timeline_option_menu;
                    popup.getMenuInflater().inflate(menuRes, popup.getMenu());
                    popup.show();
                });
                this.mButtonLike.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_LIKE, position, null);
                    }
                });
                this.mButtonComment.setOnClickListener(view -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_COMMENT, position, null);
                    }
                });
                // Like and comment icons and counts use the accent color when active, i.e. liked
                // == 1 or at least one comment; otherwise the filter is removed and the count
                // takes the background color.
                if (mSettings != null) {
                    DefaultSettings.AppColors localActionColor = mSettings.getSettings().getStyle().getColors();
                    if (post.getLiked() == 1) {
                        this.mButtonLike.setImageResource(R.drawable.heart);
                        this.mButtonLike.setColorFilter(localActionColor.getAccent_color(), PorterDuff.Mode.SRC_ATOP);
                        this.mPostLikeCount.setTextColor(localActionColor.getAccent_color());
                    } else {
                        this.mButtonLike.setImageResource(R.drawable.heart_o);
                        this.mButtonLike.setColorFilter(null);
                        this.mPostLikeCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
                    }

                    if (post.getNum_comments() > 0L) {
                        this.mButtonComment.setColorFilter(localActionColor.getAccent_color(), PorterDuff.Mode.SRC_ATOP);
                        this.mPostCommentCount.setTextColor(localActionColor.getAccent_color());
                    } else {
                        this.mButtonComment.setColorFilter(null);
                        this.mPostCommentCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
                    }
                }

                // Default state before the type branch: link card hidden, image area and image
                // shown.
                this.mPostUrlContent.setVisibility(View.GONE);
                this.mPostContentImageLayout.setVisibility(View.VISIBLE);
                this.mPostImage.setVisibility(View.VISIBLE);
                // VID, PIC and EVI load the image full size; URL shows the link card with an
                // optional image; every other type hides the image area.
                if (!post.getType().equals("VID") && !post.getType().equals("PIC") && !post.getType().equals("EVI")) {
                    if (!post.getType().equals("URL")) {
                        this.mPostContentImageLayout.setVisibility(View.GONE);
                    } else {
                        this.mPostUrlContent.setVisibility(View.VISIBLE);
                        // A URL post with no image content hides the image area and keeps only the
                        // link text.
                        if (post.getContent() != null && !post.getContent().equals("")) {
                            AppUtils.loadImageWithLightPlaceholder(mActivity, this.mPostImage, post.getContent(), mWidth, mHeight, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (post.getType().equals("VID")) {
                                        mIndicator.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Exception error) {
                                    if (mItemClickListener != null) {
                                        mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_LOADING_FAILED, position, null);
                                        mPostImage.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            this.mPostContentImageLayout.setVisibility(View.GONE);
                        }

                        try {
                            this.mPostUrlBase.setText(URI.create(post.getContent_url()).getAuthority());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.mPostUrlText.setText(post.getContent_title());
                        this.mPostImage.setOnClickListener(view -> {
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(view, position);
                            }
                        });
                    }
                } else {
                    // Loads into the cell size computed above; video types show the play badge
                    // only once the image is in.
                    AppUtils.loadImageWithLightPlaceholder(mActivity, this.mPostImage, post.getContent(), mWidth, mHeight, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (post.getType().equals("VID") || post.getType().equals("EVI")) {
                                mIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            if (mItemClickListener != null) {
                                mItemClickListener.onActionEvent(null, post.getId(), WsConstants.ACTION_LOADING_FAILED, position, null);
                                mPostImage.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Tapping the image of a media post asks for full-screen viewing and passes
                    // the row view along with the action.
                    this.mPostImage.setOnClickListener(view -> {
                        if (mItemClickListener != null) {
                            mItemClickListener.onActionEvent(this.itemView, post.getId(), WsConstants.ACTION_VIEW_FULLSCREEN, position, null);
                        }
                    });
                }

                // Only the first row gets the extra top margin; the others have it removed because
                // a recycled holder may still carry it.
                if (mHasTopMargin) {
                    if (position == 0) {
                        BaseListAdapter.setTopMargin(itemView, mActivity);
                    } else {
                        BaseListAdapter.removeTopMargin(itemView);
                    }
                }

                // The author area links to the origin profile, or to the content URL when the
                // profile URL is empty; without an origin name its listener is cleared so an old
                // one from reuse does not fire.
                if (post.getOrigin_name() != null && !post.getOrigin_name().isEmpty()) {
                    this.mUserLayout.setOnClickListener(v -> {
                        String url = !post.getProfileUrl().isEmpty() ? post.getProfileUrl() : post.getContent_url();
                        SocialNavigator.resolveSocialMediaUserProfile(mActivity, post.getOrigin_name(), url, post.getOrigin_screenname());
                    });
                } else {
                    this.mUserLayout.setOnClickListener(null);
                }

                // The row's tag is the bound post.
                this.itemView.setTag(object);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        @Override
        public void onViewRecycled() {
        }
    }

    /**
     * Square image tile with an origin icon and video badge; posts whose image fails to load are
     * taken out of the list.
     */
    public class GridViewHolder extends BaseViewHolder {
        private final String TAG = GridViewHolder.class.getCanonicalName();
        private ImageView mImage;
        private ImageView mIcon;
        private ImageView mIndicator;
        private Post mPost;
        private int mPosition = 0;
        /**
         * One callback per holder that reads mPost when it fires, so it works on the post bound
         * most recently to this holder.
         */
        private Callback mCallback = new Callback() {
            @Override
            public void onSuccess() {
                mIcon.setVisibility(View.VISIBLE);
                // Only Instagram, Twitter and Facebook posts show an origin icon; any other origin
                // hides it.
                if ("INSTAGRAM".equals(mPost.getOrigin_name())) {
                    mIcon.setImageResource(R.drawable.icon_instagram);
                } else if ("TWITTER".equals(mPost.getOrigin_name())) {
                    mIcon.setImageResource(R.drawable.icon_twitter);
                } else if (!"FACEBOOK".equals(mPost.getOrigin_name())) {
                    mIcon.setVisibility(View.GONE);
                } else {
                    mIcon.setImageResource(R.drawable.icon_facebook);
                }

                if (mIcon.getDrawable() != null) {
                    // Multiplying by white keeps the icon's own colors while applying a filter to
                    // the drawable.
                    mIcon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }

                if (mPost.getType().equals("VID")) {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception error) {
                // Looks the post up again in the filtered list because earlier removals can shift
                // indexes since bind; if it is no longer there, or no listener is set, nothing is
                // removed.
                int current = mObjectsFiltered.indexOf(mPost);
                if (mItemClickListener != null && current >= 0) {
                    mItemClickListener.onActionEvent(null, mPost.getId(), WsConstants.ACTION_LOADING_FAILED, current, null);
                    PostAdapter.this.remove(current);
                }
            }
        };
        private DefaultSettings mSettings = DefaultSettings.getInstance();

        GridViewHolder(View itemView) {
            super(itemView);
            this.mImage = itemView.findViewById(R.id.post_image);
            this.mIcon = itemView.findViewById(R.id.icon);
            this.mIndicator = itemView.findViewById(R.id.video_indicator);
        }

        @Override
        public void onBindViewHolder(Object object, final int position) {
            try {
                this.mPost = (Post) object;
                this.mPosition = position;
                // Only VID, EVI and PIC posts are bound; any other type leaves the tile as it was
                // from its last use.
                if (this.mPost.getType().equals("VID") || this.mPost.getType().equals("EVI") || this.mPost.getType().equals("PIC")) {
                    this.mIcon.setVisibility(View.GONE);
                    this.mIndicator.setVisibility(View.GONE);
                    // Placeholder color is the primary color lightened by a random amount, so
                    // neighbouring loading tiles differ in shade.
                    Random rand = new Random();
                    float alpha = rand.nextFloat();
                    if (this.mSettings != null) {
                        ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.lighter(this.mSettings.getSettings().getStyle().getColors().getPrimary_color(), alpha));
                        this.mImage.setImageBitmap(null);
                        // Fetches at half the cell size with center crop: a 540 px cell loads a
                        // 270 by 270 image, and the no_image drawable is shown on failure.
                        Picasso.get().load(this.mPost.getContent()).centerCrop().resize(mWidth / 2, mHeight / 2).error(R.drawable.no_image).placeholder(colorDrawable).into(this.mImage, mCallback);
                    }

                    // The image view is set to the full cell size, so the half-size bitmap is
                    // scaled up to fill it.
                    this.mImage.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
                    this.itemView.setTag(this.mPost);
                    this.itemView.setOnClickListener(view -> {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(view, position);
                        }
                    });
                    // Margins use the grid's row size so each tile in a row is spaced on the same
                    // rule.
                    BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mRowSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onViewRecycled() {
        }
    }

}
