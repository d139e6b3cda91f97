/*
 * Feeds a list of Content items into a RecyclerView, picking a row layout and view holder for each
 * item. getItemViewType decides the type: items whose type string is "header" always get
 * HEADER_ENTRY, otherwise the fixed type given to the constructor is used, or, when that is -1, a
 * type derived from the item's own type string. onCreateViewHolder then maps that integer to a
 * layout and holder, handing each holder the margin flags, vote settings and click listener held
 * at that moment, so the setters must run before rows are created. filterData supplies
 * case-insensitive search over titles and subtitles.
 */
package com.ixlelio.wsutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.viewholders.ContactViewHolder;
import com.ixlelio.wsutils.viewholders.ContentCardViewHolder;
import com.ixlelio.wsutils.viewholders.ContentCardViewHolder2;
import com.ixlelio.wsutils.viewholders.ContentCardViewHolder3;
import com.ixlelio.wsutils.viewholders.ContentImageViewHolder;
import com.ixlelio.wsutils.viewholders.ContentViewHolder;
import com.ixlelio.wsutils.viewholders.ContentViewHolder3;
import com.ixlelio.wsutils.viewholders.ContentViewHolder4;
import com.ixlelio.wsutils.viewholders.ContentViewHolder5;
import com.ixlelio.wsutils.viewholders.DescriptionViewHolder;
import com.ixlelio.wsutils.viewholders.EventViewHolder;
import com.ixlelio.wsutils.viewholders.EventViewHolder2;
import com.ixlelio.wsutils.viewholders.EventViewHolder3;
import com.ixlelio.wsutils.viewholders.ImageCardViewHolder;
import com.ixlelio.wsutils.viewholders.ImageViewHolder;
import com.ixlelio.wsutils.viewholders.NewsViewHolder;
import com.ixlelio.wsutils.viewholders.ProductViewHolder2;
import com.ixlelio.wsutils.viewholders.PurchasableViewHolder;
import com.ixlelio.wsutils.viewholders.RewardViewHolder;
import com.ixlelio.wsutils.viewholders.SongViewHolder;
import com.ixlelio.wsutils.viewholders.StreamItemViewHolder;
import com.ixlelio.wsutils.viewholders.StreamViewHolder;
import com.ixlelio.wsutils.viewholders.VideoViewHolder;
import com.ixlelio.wsutils.viewholders.VideoViewHolder2;
import com.ixlelio.wsutils.viewholders.VoucherViewHolder2;

import java.util.ArrayList;

/**
 * Generic Adapter for easily attaching data loaded to a RecyclerView
 */
public class ContentAdapter extends BaseListAdapter<Content> {

    private static final String TAG = "com.ixlelio.wsutils.a.g";

    /* Content TYPES */
    public static final int EVENT_ENTRY = 1;
    public static final int LINK_ENTRY = 2;
    public static final int LOCATION_ENTRY = 3;
    public static final int FLOOR_ENTRY = 4;
    public static final int PERSON_ENTRY = 5;
    public static final int SONG_ENTRY = 7;
    public static final int SONG_ENTRY_WITH_PREVIEW = 8;
    public static final int CHART_ENTRY = 9;
    public static final int STRIPE_ENTRY = 10;
    public static final int SIMPLE_ENTRY = 11;
    public static final int EVENT_STRIPE_ENTRY = 12;
    public static final int GAME_ENTRY = 13;
    public static final int CAMERA_OVERLAY = 14;
    public static final int SHARE_CAMERA_OVERLAY = 15;
    public static final int CAM_LIST_ENTRY = 16;
    public static final int VIDEOSTREAM_LIST_ENTRY = 17;
    /**
     * AUDIO_STREAM_ENTRY uses 0, which keeps it apart from the -1 that means "no fixed type" in
     * mViewType and "unknown content" in getViewTypeBasedOnContent.
     */
    public static final int AUDIO_STREAM_ENTRY = 0;
    public static final int VIDEOSTREAM_LIST_HEADER = 19;
    public static final int APPS_ENTRY = 20;
    public static final int PRODUCT_LIST_ENTRY = 21;
    public static final int SIMPLE_CALENDAR_ENTRY = 22;
    public static final int CONTENT_MAP_LIST_ENTRY = 23;
    public static final int CONTACT_LIST_ENTRY = 24;
    public static final int TOPIC_ENTRY = 25;
    public static final int SCHEDULE_ENTRY = 26;
    public static final int JOBS_LIST_ENTRY = 27;
    public static final int PARTNER_ENTRY = 28;
    /**
     * Shares the value 28 with PARTNER_ENTRY, so either constant selects the
     * voucher_card_view_item layout and VoucherViewHolder2 in onCreateViewHolder.
     */
    public static final int GAME_CARD_VIEW_ENTRY = 28;
    public static final int EXERCISE_ENTRY = 29;
    public static final int HEADER_ENTRY = 30;
    public static final int SEARCH_LIST_ENTRY = 31;
    /**
     * GRID_ENTRY, like SIMPLE_ENTRY and CAMERA_OVERLAY, has no case in onCreateViewHolder and so
     * gets the default list_item row with ContentViewHolder3.
     */
    public static final int GRID_ENTRY = 18;
    
    /* Entry action TYPES */
    public static final int ACTION_VOTE = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_ITUNES = 2;
    public static final int ACTION_AMAZON = 3;

    /**
     * Margin value passed to most holders; filled from DefaultSettings by the three-argument
     * constructor, replaced by the five-argument one, and otherwise left at 0.
     */
    private int mTopMargin;
    private boolean mHasTopMargin = true;
    private WSBaseActivity mActivity;
    private int mRowItems = 1;
    private ItemClickListener mItemClickListener;
    /**
     * -1 means no fixed row type, so getItemViewType derives the type from each item's content
     * type string instead.
     */
    private int mViewType = -1;
    /**
     * mIsOrdered, mIsVoteable and mTotalVotes are read only when a SongViewHolder is created for
     * SONG_ENTRY or CHART_ENTRY rows.
     */
    private boolean mIsOrdered = false;
    private boolean mIsVoteable = false;
    private int mTotalVotes = 0;
    /**
     * Stays null if DefaultSettings.getInstance returns null, and the margin lookup is then
     * skipped.
     */
    private DefaultSettings mSettings;

    /**
     * Callback handed to the holders: onItemClick reports a row by its adapter position, and
     * onActionClick also carries an action type.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int actionType, int position);
    }

    /**
     * Sets only the activity and row type; the top margin stays 0 and mHasTopMargin keeps its
     * default of true.
     */
    public ContentAdapter(WSBaseActivity activity, int viewType) {
        mActivity = activity;
        mViewType = viewType;
    }

    /**
     * Creates an empty backing list and reads the top margin from DefaultSettings when an instance
     * is available; if getInstance returns null, mTopMargin stays 0.
     */
    public ContentAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        this.mSettings = DefaultSettings.getInstance();
        if (this.mSettings != null) {
            mTopMargin = mSettings.getTopMargin(mActivity);
        }
        mViewType = viewType;
    }

    /**
     * Delegates to the three-argument constructor, so the margin still comes from DefaultSettings,
     * then records the number of items per row.
     */
    public ContentAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin, int rowItems) {
        this(activity, viewType, hasTopMargin);
        mRowItems = rowItems;
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Delegates to the three-argument constructor and then replaces the settings-derived margin
     * with the explicit topMargin; hasActionBar serves as the top-margin flag.
     */
    public ContentAdapter(WSBaseActivity activity, int viewType, boolean hasActionBar, int rowItems, int topMargin) {
        this(activity, viewType, hasActionBar);
        mRowItems = rowItems;
        mTopMargin = topMargin;

        mHasTopMargin = hasActionBar;
    }

    /**
     * Maps a content type string to a row type: "event" and "event_list" both give EVENT_ENTRY,
     * and any unlisted string gives -1, which onCreateViewHolder serves with its default list_item
     * row. getType must not be null, since switching on a null String throws NullPointerException.
     */
    private int getViewTypeBasedOnContent(Content content) {
        switch (content.getType()) {
            case "links":
                return LINK_ENTRY;
            case "event":
            case "event_list":
                return EVENT_ENTRY;
            case "persons":
                return PERSON_ENTRY;
            case "locations":
                return LOCATION_ENTRY;
            case "songs":
                return SONG_ENTRY;
            case "audiostreams":
                return AUDIO_STREAM_ENTRY;
            default:
                return -1;
        }
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        // Matching is case-insensitive: the query is lower-cased here, and each title and subtitle
        // is lower-cased before the substring test.
        query = query.toLowerCase();

        // Searches the full mObjects list rather than an earlier result and builds a new list, so
        // the source list is left unchanged and item order is kept.
        final ArrayList<Object> results = mObjects;
        final int count = results.size();
        final ArrayList<Object> nlist = new ArrayList<>(count);
        Content content;
        for (int i = 0; i < count; i++) {
            content = (Content) results.get(i);
            // An item matches if either field contains the query; for example the query "Jazz"
            // becomes "jazz" and keeps an item titled "Late Jazz Night". An empty query keeps
            // every item, since every string contains the empty string; title and subtitle must be
            // non-null.
            if (content.getTitle().toLowerCase().contains(query) || content.getSubtitle().toLowerCase().contains(query)) {
                nlist.add(content);
            }
        }
        return nlist;
    }

    @Override
    public long getItemId(int position) {
        // While a filtered list exists and is non-empty, position indexes that list and the id is
        // the item's hashCode; otherwise the base adapter's id is used.
        if (mObjectsFiltered != null && mObjectsFiltered.size() > 0) {
            return mObjectsFiltered.get(position).hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A "header" type string overrides mViewType, so header rows keep their own layout even in
        // an adapter fixed to one row type.
        switch (get(position).getType()) {
            case "header":
                return HEADER_ENTRY;
            default:
                // Example: with mViewType -1, an item of type "songs" gives SONG_ENTRY (7), which
                // onCreateViewHolder renders with chart_list_item and SongViewHolder; with
                // mViewType set to STRIPE_ENTRY, every non-header row uses stripe_item.
                if (mViewType == -1) {
                    return getViewTypeBasedOnContent(get(position));
                } else {
                    return mViewType;
                }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;

        // Several row types share one layout or holder, e.g. EVENT_ENTRY and EVENT_STRIPE_ENTRY,
        // or SONG_ENTRY and CHART_ENTRY; each holder receives the field values current at
        // creation, so later setter calls do not reach rows already created.
        switch (viewType) {

            case EVENT_ENTRY:
            case EVENT_STRIPE_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.event_stripe_list_item, parent, false);
                return new EventViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            // LINK_ENTRY and LOCATION_ENTRY inflate the same sponsor_item layout but bind it with
            // different holders.
            case LINK_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.sponsor_item, parent, false);
                return new ImageViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case SEARCH_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.search_list_item, parent, false);
                // The search row holder gets the margin flag but not the margin value.
                return new DescriptionViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);

            case LOCATION_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.sponsor_item, parent, false);
                return new PurchasableViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case FLOOR_ENTRY:
            case SIMPLE_CALENDAR_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.simple_calendar_item, parent, false);
                return new ContentCardViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case PERSON_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
                return new ContentCardViewHolder3(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case SONG_ENTRY:
            case CHART_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.chart_list_item, parent, false);
                // The only holder that receives the ordering, voting and total-vote settings.
                return new SongViewHolder(view, mActivity, mIsOrdered, mIsVoteable, mHasTopMargin, mTopMargin, mItemClickListener, mTotalVotes);

            case SONG_ENTRY_WITH_PREVIEW:
                view = LayoutInflater.from(context).inflate(R.layout.audio_preview_item, parent, false);
                return new StreamItemViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case AUDIO_STREAM_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.audio_stream_list_item, parent, false);
                return new StreamViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case STRIPE_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.stripe_item, parent, false);
                return new ContentViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case GAME_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.game_list_item, parent, false);
                return new ImageCardViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case SHARE_CAMERA_OVERLAY:
                view = LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
                // SHARE_CAMERA_OVERLAY rows get neither margin setting.
                return new ContentImageViewHolder(view, mActivity, mItemClickListener);
            case CAM_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.cam_list_entry, parent, false);
                return new ContentViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case VIDEOSTREAM_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.videostream_list_item, parent, false);
                return new VideoViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case JOBS_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.jobs_list_item, parent, false);
                return new NewsViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case VIDEOSTREAM_LIST_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.header_videostream_item, parent, false);
                // The video stream header holder is given neither the margin value nor the click
                // listener.
                return new VideoViewHolder2(view, mActivity, mHasTopMargin);
            case APPS_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.apps_item, parent, false);
                return new ContentViewHolder4(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case PRODUCT_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
                return new ProductViewHolder2(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case CONTENT_MAP_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.content_map_item, parent, false);
                return new EventViewHolder2(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case CONTACT_LIST_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
                return new ContactViewHolder(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case SCHEDULE_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.schedule_list_item, parent, false);
                return new EventViewHolder3(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case TOPIC_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.topic_item_cardview, parent, false);
                return new ContentCardViewHolder2(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
            case GAME_CARD_VIEW_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.voucher_card_view_item, parent, false);
                return new VoucherViewHolder2(view, mActivity, mHasTopMargin, mItemClickListener);
            case EXERCISE_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.exercise_item, parent, false);
                // The exercise and header holders take no activity, and the header holder takes no
                // click listener.
                return new RewardViewHolder(view, mHasTopMargin, mTopMargin, mItemClickListener);
            case HEADER_ENTRY:
                view = LayoutInflater.from(context).inflate(R.layout.exercise_header_item, parent, false);
                return new ContentViewHolder5(view, mHasTopMargin, mTopMargin);

            // Catches -1 from getViewTypeBasedOnContent and every constant without a case of its
            // own.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
                return new ContentViewHolder3(view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
        }
    }

    /**
     * determines if the list items get a top margin
     *
     * @param hasActionBar true to apply the top margin
     */
    public void setHasTopMargin(boolean hasActionBar) {
        // Read only when holders are created, so it has to be set before the list builds its rows.
        this.mHasTopMargin = hasActionBar;
    }

    /**
     * handles the click events for the complete view
     *
     * @param listener the click listener
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        // Each holder gets the listener current at its creation, so set this before rows exist;
        // rows built earlier keep the value they were given.
        mItemClickListener = listener;
    }

    /**
     * sets whether the content is shown ordered
     *
     * @param ordered true if the content is ordered
     */
    public void setOrdered(boolean ordered) {
        // Only affects SongViewHolder rows created after this call.
        mIsOrdered = ordered;
    }

    /**
     * sets the total number of votes
     *
     * @param totalVotes the total number of votes
     */
    public void setTotalVotes(int totalVotes) {
        // Passed to SongViewHolder rows created after this call; other row types ignore it.
        mTotalVotes = totalVotes;
    }

    /**
     * sets whether the content is voteable
     *
     * @param isVoteable true if the content is voteable
     */
    public void setVoteable(boolean isVoteable) {
        // Only affects SongViewHolder rows created after this call.
        mIsVoteable = isVoteable;
    }
}
