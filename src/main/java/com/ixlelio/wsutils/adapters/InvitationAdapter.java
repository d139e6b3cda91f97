/*
 * Lists invitations of one kind, app, channel or container, fixed by the viewType passed to the
 * constructor. onCreateViewHolder ignores the per-row view type and builds every row from that
 * fixed kind, so all rows share one layout and holder. Search keeps only App items whose display
 * name contains the query, and recycling is passed on to each holder's own hook.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.viewholders.AppImageViewHolder;
import com.ixlelio.wsutils.viewholders.ChannelViewHolder5;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;

import java.util.ArrayList;

public class InvitationAdapter extends BaseListAdapter<Object> {

    private static final String TAG = "com.ixlelio.wsutils.a.j";

    /**
     * Kinds of invitation list; resolveType turns each into its type string.
     */
    public static final int APP = 0;
    public static final int CHANNEL = 1;
    public static final int CONTAINER = 2;

    /* ACTION_BUTTON TYPES */
    public static final int ACTION_DELETE = 0;

    /**
     * Always replaced by the constructor; a value outside APP, CHANNEL and CONTAINER makes every
     * row an EmptyViewHolder.
     */
    private int mViewType = -1;
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private InvitationClickListener mItemClickListener;

    /**
     * Unlike the position-based listeners, these callbacks receive the item itself; the adapter
     * stores the listener as a raw type, so T is not checked.
     */
    public interface InvitationClickListener<T> {
        void onItemClick(View view, T cont);
        void onActionClick(View view, T cont, int actionType);
    }

    public InvitationAdapter(WSBaseActivity activity, boolean hasTopMargin, InvitationClickListener listener, int viewType) {
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;
        mViewType = viewType;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        // Case-insensitive: query and display name are both lower-cased, so "Chat" becomes "chat"
        // and keeps an App named "Group Chat".
        query = query.toLowerCase();

        final ArrayList<Object> results = mObjects;
        final int count = results.size();
        final ArrayList<Object> nlist = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Items that are not App are always dropped, even for an empty query, which keeps
            // every App.
            if (mObjects.get(i) instanceof App) {
                App app = (App) mObjects.get(i);

                if (app.getDisplay_name().toLowerCase().contains(query)) {
                    nlist.add(app);
                }
            }
        }
        return nlist;
    }

    /**
     * Example: resolveType(CHANNEL) returns "channel"; any other value gives an empty string.
     */
    public static String resolveType(int viewType) {
        switch (viewType) {
            case APP:
                return "app";
            case CHANNEL:
                return "channel";
            case CONTAINER:
                return "container";
            default:
                return "";
            }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Switches on mViewType rather than the viewType argument, so every row gets the
        // constructor's kind.
        switch (mViewType) {
            case CHANNEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_invitation_item, parent, false);
                return new ChannelViewHolder5(view, mActivity, mHasTopMargin, mItemClickListener);
            case CONTAINER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_list_invitation_item, parent, false);
                return new ContainerViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
            case APP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_invitation_item, parent, false);
                return new AppImageViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
            default:
                // Unknown kinds get a bare View wrapped in an EmptyViewHolder, so rows still exist
                // but carry no content.
                return new EmptyViewHolder(new View(mActivity));
        }

    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs after the base adapter's handling, giving each holder its own onViewRecycled call
        // when it is reused.
        holder.onViewRecycled();
    }
}
