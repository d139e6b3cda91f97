/*
 * Shows Board items in a single layout, handing each new BoardViewHolder the top-margin flag and
 * whatever click listener is set at that moment. filterData returns the stored list unchanged, so
 * filtering never narrows it, and getItemCount defers entirely to the base class.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.viewholders.BoardViewHolder;

import java.util.ArrayList;

public class BoardsListAdapter extends BaseListAdapter<Board> {

    private static final String TAG = BoardsListAdapter.class.getCanonicalName();
    private OnBoardClickListener mItemClickListener;

    private boolean mHasTopMargin;

    public interface OnBoardClickListener {

        /**
         * Reports the tapped view with an int type instead of the Board itself.
         */
        void onItemClick(View view, int type);
    }

    public BoardsListAdapter(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

    @Override
    public ArrayList<Object> filterData(String query) {
        return mObjects;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_boards_list_item, parent, false);
        // A listener set after this holder is created does not reach it, since the current value
        // is passed in here.
        BoardViewHolder vh = new BoardViewHolder(v, mHasTopMargin, mItemClickListener);
        return vh;
    }

    public void setOnItemClickListener(OnBoardClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
