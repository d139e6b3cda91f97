/*
 * Displays a flat list with no header, in which each entry, whether a Message or a Reply, is
 * mapped by its TXT or PIC type string to a text or picture holder. getItemViewType reads the full
 * mObjects list, while getItemId reads the filtered list whenever that list is non-empty. Holders
 * receive the top-margin flag and the click listener at creation time, but not the activity.
 * Unknown entries become empty placeholder rows.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;
import com.ixlelio.wsutils.viewholders.MessageTextViewHolder;
import com.ixlelio.wsutils.viewholders.MessageViewHolder;

import java.util.ArrayList;

public class MessageListAdapter2 extends BaseListAdapter<Object> {
    private static final String TAG = MessageListAdapter2.class.getCanonicalName();
    /**
     * These codes apply only within this adapter: here 0 means picture, whereas in
     * MessageBaseAdapter 0 means the header.
     */
    static final int TEXT = 1;
    static final int CHALLENGE = 2;
    protected static final int PIC = 0;
    public static final int ACTION_VOTE_UP = 0;
    public static final int ACTION_VOTE_DOWN = 1;
    public static final int ACTION_SETTINGS = 2;
    public static final int ACTION_LAUNCH_PROFILE = 3;
    public static final int ACTION_IMAGE_SHOW = 5;
    public static final int ACTION_IMAGE_HIDE = 6;

    protected ItemClickListener mItemClickListener;
    protected boolean mHasTopMargin;
    protected WSBaseActivity mActivity;

    public MessageListAdapter2(WSBaseActivity activity, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // When a non-empty filtered list exists, the id is the hashCode of the entry at this
        // position in that list, so the id follows the entry itself rather than its position.
        // Otherwise the base class supplies the id.
        if (mObjectsFiltered != null && mObjectsFiltered.size() > 0) {
            return mObjectsFiltered.get(position).hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Messages and Replies share the same TXT/PIC mapping; for example, a Reply of type PIC
        // returns 0 and is shown with message_item_pic. A null type string throws inside the
        // switch.
        if (mObjects.get(position) instanceof Message) {
            String type = ((Message) mObjects.get(position)).getType();
            switch (type) {
                case "TXT":
                    return TEXT;
                case "PIC":
                    return PIC;
                default:
                    return -1;
            }
        }
        if (mObjects.get(position) instanceof Reply) {
            String type = ((Reply) mObjects.get(position)).getType();
            switch (type) {
                case "TXT":
                    return TEXT;
                case "PIC":
                    return PIC;
                default:
                    return -1;
            }
        }
        // Any object that is neither a Message nor a Reply returns -1 and so gets an empty holder.
        return -1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TEXT:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item, parent, false);
                // Unlike the holders in MessageBaseAdapter, these are not given the activity.
                return new MessageTextViewHolder(view1, mHasTopMargin, mItemClickListener);

            case PIC:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item_pic, parent, false);
                return new MessageViewHolder(view, mHasTopMargin, mItemClickListener);

            default:
                return new EmptyViewHolder(new View(mActivity));
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * In onActionClick the action comes before the position, the same order as in
     * MessageBaseAdapter's listener.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int action, int position);
    }

}
