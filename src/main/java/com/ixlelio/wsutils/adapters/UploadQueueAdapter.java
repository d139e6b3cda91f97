/*
 * Shows queued uploads in a RecyclerView, choosing a row layout and holder from each UploadData's
 * type string: "PIC", "TXT" or "VID". getItemViewType maps that string to a view-type code, and
 * onCreateViewHolder inflates the matching layout. Each holder receives the activity and whatever
 * listener was set through setOnClickListener when it is built, so the listener should be set
 * before rows appear. Any other type string falls back to mViewType, which the constructor sets to
 * -1 and which leads to an empty placeholder row.
 */
package com.ixlelio.wsutils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.viewholders.EmptyViewHolder;
import com.ixlelio.wsutils.viewholders.UploadViewHolder;
import com.ixlelio.wsutils.viewholders.RetryViewHolder;
import com.ixlelio.wsutils.viewholders.UploadedImageViewHolder;

import java.util.ArrayList;

public class UploadQueueAdapter extends BaseListAdapter<UploadData> {

    private static final String TAG = UploadQueueAdapter.class.getCanonicalName();

    /**
     * View-type codes: "TXT" maps to 0, "PIC" to 1 and "VID" to 2.
     */
    private static final int PIC        = 1;
    private static final int TXT        = 0;
    private static final int VID        = 2;

    /**
     * Public action codes; they have the same numbers as the private view-type codes above but are
     * a separate set of constants.
     */
    public static final int ACTION_TXT       = 0;
    public static final int ACTION_PIC       = 1;
    public static final int ACTION_VID       = 2;

    private AppCompatActivity mActivity;
    protected UploadItemClickListener mOnItemClickListener;
    private int mViewType;
    private boolean mHasTopMargin;
    private AppSettings mSettings;

    public UploadQueueAdapter(AppCompatActivity activity) {
        mObjects = new ArrayList<>();
        // -1 matches no case in onCreateViewHolder, so unmatched items fall through to its default
        // branch.
        mViewType = -1;
        mActivity = activity;
    }

    @Override
    public ArrayList<Object> filterData(String q) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item is cast to UploadData. A null type string makes the switch throw
        // NullPointerException instead of reaching the fallback.
        switch (((UploadData) mObjects.get(position)).getType()) {
            case "PIC":
                return PIC;
            case "TXT":
                return TXT;
            case "VID":
                return VID;
        }
        // Reached for any type string other than the three handled, for example "DOC", which gives
        // mViewType, or -1 from the constructor.
        return mViewType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // PIC rows use UploadViewHolder, TXT rows use RetryViewHolder and VID rows use
        // UploadedImageViewHolder, and all three share the same listener.
        switch (viewType){
            case PIC: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.upload_queue_item_pic, parent, false);
                return new UploadViewHolder(view, mActivity, mHasTopMargin, mOnItemClickListener);
            }
            case TXT: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.upload_queue_item_txt, parent, false);
                return new RetryViewHolder(view, mActivity, mHasTopMargin, mOnItemClickListener);
            }
            case VID: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.upload_queue_item_vid, parent, false);
                return new UploadedImageViewHolder(view, mActivity, mHasTopMargin, mOnItemClickListener);
            }
            default: {
                return new EmptyViewHolder(new View(mActivity));
            }
        }
    }

    // Listeners
    public interface UploadItemClickListener {
        /**
         * onActionClick carries one of the action codes together with the row position, while
         * onItemClick reports a tap on the row as a whole.
         */
        void    onActionClick(View v, int action, int position);
        void    onItemClick(View v, int position);
    }
    public void setOnClickListener(UploadItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
