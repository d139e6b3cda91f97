package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContextMenuListAdapter;

/**
 * Menu row with a title and an optional icon. Clicks are passed to a ContextMenuListAdapter
 * listener with the row position.
 */
public class TitleIconViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.ai";

    private Activity mActivity;
    private int mTopMargin;
    private boolean mHasTopMargin;
    private TextView mTitle;
    private ImageView mIcon;
    private ContextMenuListAdapter.ContextMenuListClickListener mItemClickListener;

    public TitleIconViewHolder(View itemView, Activity activity, boolean hasTopMargin, int topMargin, ContextMenuListAdapter.ContextMenuListClickListener clickListener) {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = clickListener;
        this.mTopMargin = topMargin;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        // The cast is outside the try, so an object that is not a MenuEntry throws out of this
        // method instead of being logged.
        final DefaultSettings.MenuEntry item = (DefaultSettings.MenuEntry) object;
        try {

            AppUtils.setText(mTitle, item.getTitle());
            // An empty icon name hides the icon. GONE also removes it from layout, so the row
            // shows only the title.
            if (item.getIcon().isEmpty()) {
                mIcon.setVisibility(View.GONE);
            } else {
                Picasso.get().load(AppUtils.getIcon(item.getIcon())).into(mIcon, null);
                mIcon.setVisibility(View.VISIBLE);
            }


            //set item click listener.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener may be null. A click then does nothing.
                    if (mItemClickListener != null) {
                        mItemClickListener.OnItemClick(view, position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the margin and tag are set even when binding the content
        // failed.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
    
}
