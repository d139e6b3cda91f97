/*
 * Builds chat channel rows, choosing among four layouts and holders either from a view type fixed
 * in the three-argument constructor or, when none is given, from each Channel's one-letter type.
 * Both constructors start with an empty list; the two-argument one leaves mViewType at -1 so the
 * per-channel mapping applies. A view type outside the four known codes produces an
 * EmptyViewHolder around a bare View. filterData returns null, so a filter request yields no list.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.viewholders.ChannelViewHolder;
import com.ixlelio.wsutils.viewholders.ChannelViewHolder3;
import com.ixlelio.wsutils.viewholders.ChannelViewHolder2;
import com.ixlelio.wsutils.viewholders.ChannelViewHolder4;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;

import java.util.ArrayList;

public class ChatListAdapter extends BaseListAdapter<Object> {

    private static final String TAG = "d";
    public static final int ANON_GROUP_CHAT = 0;
    public static final int NON_ANON_GROUP_CHAT = 1;
    public static final int GROUP_CHAT = 2;
    public static final int PEER_TO_PEER_CHAT = 3;
    private WSBaseActivity mActivity;
    private OnChatClickListener mItemClickListener;
    private boolean mHasTopMargin;
    /**
     * -1 selects per-channel view types in getItemViewType; any other value is used for every row.
     */
    private int mViewType = -1;

    public interface OnChatClickListener {

        void onItemClick(View view, int pos);

        void onActionClick(View view, int action, int index);
    }

    public ChatListAdapter(WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        this.mActivity = activity;
        this.mViewType = viewType;
        this.mHasTopMargin = hasTopMargin;
    }

    public ChatListAdapter(WSBaseActivity activity, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        this.mActivity = activity;
        this.mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        switch (((Channel) mObjects.get(position)).getType()) {
            case "G":
                break;
            case "P":
                break;
            case "A":
                break;
            case "N":
                break;
            default:
                break;
        }

        if (mViewType == -1){
            return getViewTypeBasedOnChannel((Channel) get(position));
        }
        else{
            return mViewType;
        }
    }

    /**
     * Maps a channel letter to a view type in two passes: first G→0, P→1, A→2, N→3, then the
     * second switch swaps 0↔2 and 1↔3. So "G" ends as GROUP_CHAT (2) and inflates group_chat_item,
     * "N" ends as NON_ANON_GROUP_CHAT (1), and any other letter falls through both defaults to 0,
     * the anonymous layout.
     */
    private int getViewTypeBasedOnChannel(Channel channel){
        int viewType = -1;
        // Switching on a String throws NullPointerException if the channel type is null.
        switch (channel.getType()) {
            case "G":
                viewType = ANON_GROUP_CHAT;
                break;
            case "P":
                viewType = NON_ANON_GROUP_CHAT;
                break;
            case "A":
                viewType = GROUP_CHAT;
                break;
            case "N":
                viewType = PEER_TO_PEER_CHAT;
                break;
            default:
                break;
        }
        // Second pass remaps the first-pass code; for example "P" is 1 after the first switch and
        // 3 after this one, giving the peer-to-peer layout.
        switch (viewType) {
            case ANON_GROUP_CHAT:
                viewType = GROUP_CHAT;
                break;
            case NON_ANON_GROUP_CHAT:
                viewType = PEER_TO_PEER_CHAT;
                break;
            case GROUP_CHAT:
                viewType = ANON_GROUP_CHAT;
                break;
            case PEER_TO_PEER_CHAT:
                viewType = NON_ANON_GROUP_CHAT;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Each case inflates its own layout and returns its own holder class, all sharing the
        // activity, margin flag and current listener.
        switch (viewType) {
            case ANON_GROUP_CHAT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anon_chat_item,
                        parent, false);
                return new ChannelViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
            case NON_ANON_GROUP_CHAT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_anon_chat_item,
                        parent, false);
                return new ChannelViewHolder2(v, mActivity, mHasTopMargin, mItemClickListener);
            case GROUP_CHAT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_item,
                        parent, false);
                return new ChannelViewHolder3(v, mActivity, mHasTopMargin, mItemClickListener);
            case PEER_TO_PEER_CHAT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.peer_to_peer_chat_item,
                        parent, false);
                return new ChannelViewHolder4(v, mActivity, mHasTopMargin, mItemClickListener);
            // A fixed mViewType outside 0–3 lands here, giving an EmptyViewHolder that wraps a
            // plain View created from the activity instead of an inflated layout.
            default:
                return new EmptyViewHolder(new View(mActivity));
        }
    }

    /**
     * The listener is copied into each holder at creation, so set it before the list is first
     * shown.
     */
    public void setOnItemClickListener(OnChatClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
