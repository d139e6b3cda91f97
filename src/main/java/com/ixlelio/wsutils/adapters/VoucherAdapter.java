/*
 * Shows Voucher items in a RecyclerView using one holder class, VoucherViewHolder, whose layout
 * depends on the type given to the constructor. CARD_VIEW selects the card layout, and every other
 * value, including DEFAULT and SCROLL_ZOOM_ITEM, selects the list layout. The activity, top-margin
 * flag and the listener from setOnItemClickListener are handed to each holder when it is created.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.viewholders.VoucherViewHolder;

import java.util.ArrayList;

public class VoucherAdapter extends BaseListAdapter<Voucher> {

    private static final String TAG = VoucherAdapter.class.getCanonicalName();

    /**
     * Action code for listeners, separate from the layout modes below even though both sets start
     * at 0.
     */
    public static final int ACTION_COUNTDOWN_EXPIRED       = 0;

    /**
     * Layout modes accepted by the constructor's type argument.
     */
    public static final int DEFAULT      = 0;
    public static final int CARD_VIEW    = 1;
    public static final int SCROLL_ZOOM_ITEM  = 2;

    private int                 mType;
    private WSBaseActivity      mActivity;
    private boolean             mHasTopMargin;
    private VoucherItemClickListener mItemClickListener;

    public VoucherAdapter(WSBaseActivity activity, int type, boolean hasTopMargin) {
        mActivity = activity;
        mType = type;
        mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String q) {
        return null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored; the layout depends only on the mode fixed at
        // construction, so every row in one adapter looks alike.
        if (mType != CARD_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_list_item, parent, false);
            return new VoucherViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_card_view_item, parent, false);
            return new VoucherViewHolder(view, mActivity, mHasTopMargin, mItemClickListener);
        }
    }

    /**
     * onActionClick carries an action code such as ACTION_COUNTDOWN_EXPIRED together with the row
     * position.
     */
    public interface VoucherItemClickListener {
        void    onItemClick(View v, int position);
        void    onActionClick(View v, int action, int position);
    }
    public void setOnItemClickListener(VoucherItemClickListener listener) {
        mItemClickListener = listener;
    }
}
