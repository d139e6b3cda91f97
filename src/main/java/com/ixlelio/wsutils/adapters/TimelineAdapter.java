/*
 * Turns a mixed list of timeline items into RecyclerView rows. getItemViewType sorts each item
 * into one of five row kinds, and onCreateViewHolder inflates a layout and builds the matching
 * holder for that kind. An item may be a Post or Content object, or a TimelineObject that wraps
 * one of them as JSON; the wrapped JSON is decoded with Gson only to decide the kind. Each holder
 * receives the constructor's activity and top-margin flag, plus whichever listener field is set at
 * the moment the holder is built, so the setters should be called before rows are created.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.ixlelio.wsutils.viewholders.ImagePostViewHolder;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;
import com.ixlelio.wsutils.viewholders.PostLikeViewHolder;
import com.ixlelio.wsutils.viewholders.TimelinePostViewHolder;
import com.ixlelio.wsutils.viewholders.PostViewHolder;
import com.ixlelio.wsutils.viewholders.SponsorViewHolder;

import java.util.ArrayList;

public class TimelineAdapter extends BaseListAdapter<Object> {

    public static final int ACTION_PAGE = 0;
    public static final int ACTION_URL  = 1;

    private static final String TAG = TimelineAdapter.class.getCanonicalName();
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value, such as the -1 fallback, produces an empty placeholder row.
     */
    private static final int POST      = 0;
    private static final int POST_URL  = 1;
    private static final int CONTENT   = 2;
    private static final int HEADER    = 3;
    private static final int SPONSOR   = 4;

    private WSBaseActivity              mActivity;
    private boolean                     mHasTopMargin;
    private OnItemActionClickListener   mItemActionClickListener;
    private ItemEventListener           mItemClickListener;

    public TimelineAdapter(WSBaseActivity activity, boolean hasTopMargin) {
        // Starts with an empty list, so item counts and lookups work before any data is added.
        mObjects = new ArrayList<>();
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String q) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Sponsorship is checked before the post type, so a sponsored post whose type is "URL"
        // still becomes a SPONSOR row.
        if(mObjects.get(position) instanceof Post) {
            Post item = (Post) mObjects.get(position);
            if(item.isSponsored()) {
                return SPONSOR;
            }
            // Exact, case-sensitive match: a type of "url" or "TEXT" falls through to a plain POST
            // row.
            if (item.getType().equals("URL"))
                return POST_URL;
            else
                return POST;
        } else if(mObjects.get(position) instanceof Content) {
            Content item = (Content) mObjects.get(position);
            // Only the exact lowercase "header" gives a HEADER row; every other Content type
            // becomes CONTENT.
            if (item.getType().equals("header"))
                return HEADER;
            else
                return CONTENT;
        }
        else if(mObjects.get(position) instanceof TimelineObject) {
            TimelineObject object = (TimelineObject) mObjects.get(position);

            switch (object.getType()) {
                case "post":
                    // The wrapped JSON is parsed again on every call, and the same
                    // sponsored-then-URL rules as for a direct Post decide the row kind.
                    Post item = new Gson().fromJson(object.getObject(), Post.class);
                    if(item.isSponsored()) {
                        return SPONSOR;
                    }
                    if (item.getType().equals("URL"))
                        return POST_URL;
                    else
                        return POST;

                case "content":
                    Content content = new Gson().fromJson(object.getObject(), Content.class);
                    if (content.getType().equals("header"))
                        return HEADER;
                    else
                        return CONTENT;

                // A wrapper type other than "post" or "content" yields -1, which
                // onCreateViewHolder turns into an EmptyViewHolder.
                default: return -1;
            }
        }
        // Items of any other class also get -1 and so an empty row.
        return -1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case POST: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.timeline_item, parent, false);
                return new PostViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
            }
            case POST_URL: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.timeline_url_item, parent, false);
                return new TimelinePostViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
            }
            // CONTENT rows reuse the plain post layout, timeline_item, but bind it through
            // ImagePostViewHolder instead of PostViewHolder.
            case CONTENT: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.timeline_item, parent, false);
                return new ImagePostViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
            }
            case HEADER: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_item, parent, false);
                return new PostLikeViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
            }
            case SPONSOR: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sponsor_timeline_item, parent, false);
                // Sponsor rows are the only ones given the action listener; every other row kind
                // gets the item click listener.
                return new SponsorViewHolder(view, mActivity, mHasTopMargin, mItemActionClickListener);
            }
            default: {
                // Unknown kinds get a bare View created from the activity, so nothing is inflated
                // and the row has no content.
                return new EmptyViewHolder(new View(mActivity));
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // The base adapter's recycling runs first, then the holder's own hook lets it release what
        // it set up when bound.
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    public void setOnItemActionClickListener(OnItemActionClickListener itemActionClickListener) {
        mItemActionClickListener = itemActionClickListener;
    }

    public void setOnItemClickListener(ItemEventListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
