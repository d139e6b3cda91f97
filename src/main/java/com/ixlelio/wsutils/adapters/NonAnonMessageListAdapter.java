/*
 * Shows the same header-plus-replies thread as MessageBaseAdapter and inherits its constructor,
 * view-type mapping and click-listener handling unchanged. Only holder creation differs: it
 * inflates the non-anonymous header and reply layouts and their matching holders. Position 0
 * therefore still always becomes the header, and replies still split into text or picture by their
 * type string.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;
import com.ixlelio.wsutils.viewholders.MessageViewHolder2;
import com.ixlelio.wsutils.viewholders.ReplyViewHolder;
import com.ixlelio.wsutils.viewholders.ReplyViewHolder2;

public class NonAnonMessageListAdapter extends MessageBaseAdapter {
    private static final String TAG = NonAnonMessageListAdapter.class.getCanonicalName();

    /**
     * Sets up the same state as the parent: an empty list, the activity, the thread message and
     * the top-margin flag.
     */
    public NonAnonMessageListAdapter(WSBaseActivity activity, boolean hasTopMargin, Message message) {
        super(activity, hasTopMargin, message);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Receives the codes produced by the inherited getItemViewType, so HEADER, TEXT and PIC
        // carry the same meaning as in the parent.
        switch (viewType) {
            case HEADER:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.non_anon_message_header_item, parent, false);
                return new MessageViewHolder2(view, mActivity, mHasTopMargin, mItemClickListener);

            case TEXT:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.non_anon_reply_item, parent, false);
                return new ReplyViewHolder2(view1, mActivity, mHasTopMargin, mItemClickListener);

            case PIC:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.non_anon_reply_item_pic, parent, false);
                return new ReplyViewHolder(view2, mActivity, mHasTopMargin, mItemClickListener);

            // Codes outside HEADER, TEXT and PIC, including -1, produce a blank placeholder row.
            default:
                return new EmptyViewHolder(new View(mActivity));
        }
    }
}
