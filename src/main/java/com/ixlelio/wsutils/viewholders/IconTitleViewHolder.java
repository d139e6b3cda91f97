/*
 * Binds a menu entry into a row with a title and an optional icon, and forwards clicks with the
 * bound position to the context-menu listener. The icon is loaded from the entry's icon name
 * through AppUtils and hidden when that name is empty. The margin and view tag are set after the
 * try block, so they still apply when reading the entry fails.
 */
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
import com.ixlelio.wsutils.adapters.ContextMenuAdapter;

public class IconTitleViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.aj";

    private Activity mActivity;
    private TextView mTitle;
    private ImageView mIcon;
    private int mTopMargin;
    private boolean mHasTopMargin;
    private ContextMenuAdapter.ContextMenuClickListener mItemClickListener;

    public IconTitleViewHolder(View itemView, Activity activity, boolean hasTopMargin, int topMargin, ContextMenuAdapter.ContextMenuClickListener clickListener) {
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

        try {

            // A non-MenuEntry object, a null entry or a null icon name throws here or just below,
            // and the catch prints it, skipping the rest of the content binding.
            final DefaultSettings.MenuEntry item = (DefaultSettings.MenuEntry) object;

            AppUtils.setText(mTitle, item.getTitle());

            // GONE rather than INVISIBLE frees the icon's space for the title when no icon is set.
            if(item.getIcon().isEmpty()) {
                mIcon.setVisibility(View.GONE);
            } else {
                Picasso.get().load(AppUtils.getIcon(item.getIcon())).into(mIcon, null);
                mIcon.setVisibility(View.VISIBLE);
            }


            // The anonymous listener captures the position from this bind, and a null listener
            // makes taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.OnItemClick(view, position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);
    }


    @Override
    public void onViewRecycled() {

    }
    
}
