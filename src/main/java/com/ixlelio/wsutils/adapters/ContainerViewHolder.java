/*
 * Binds a Container to a row: it shows the title, loads the remote icon with Picasso and falls
 * back to a tinted default icon when the icon string is empty or loading fails, then wires tap and
 * long press to the invitation listener. The long press reports AppListAdapter.ACTION_DELETE as
 * its action. An exception anywhere in binding is printed and the rest of the try is skipped, but
 * margin and tag are still applied afterwards.
 */
package com.ixlelio.wsutils.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Container;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * View holder for container item
 */
public class ContainerViewHolder extends BaseViewHolder {
    private static final String TAG = ContainerViewHolder.class.getCanonicalName();
    private WSBaseActivity mActivity;
    private boolean mHasTopMargin;

    /**
     * May be null; both click handlers check it before calling.
     */
    private InvitationAdapter.InvitationClickListener mItemClickListener;
    private TextView mTitle;
    private ImageView mImage, mIconArrow;

    public ContainerViewHolder(View v, WSBaseActivity context, boolean hasTopMargin,
                               InvitationAdapter.InvitationClickListener itemClickListener) {
        super(v);

        mActivity = context;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;
        mTitle = (TextView) v.findViewById(R.id.title);
        mImage = (ImageView) v.findViewById(R.id.icon);
        mIconArrow = (ImageView) v.findViewById(R.id.icon_arrow);
    }

    @Override
    public void onBindViewHolder(Object obj, int pos) {
        try {
            final Container container = (Container) obj;
            AppUtils.setText(mTitle, container.getTitle());
            // The title colour is applied only when the title view is visible after setText.
            if (mTitle.getVisibility() == View.VISIBLE) {
                ThemeUtils.setTitleTextColor(mTitle);
            }
            // A null icon string would throw here and be caught below, leaving the image view as
            // it was.
            if (!container.getIcon().isEmpty()) {
                Picasso.get().load(container.getIcon()).into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception ex) {
                        // On a failed load the default collage icon is tinted in place of the
                        // remote image.
                        loadDefaultIcon();
                    }
                });
            } else {
                loadDefaultIcon();
            }
            Picasso.get().load(R.drawable.icon_double_right).into(mIconArrow, null);
            // The lambda captures this bind's container, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, container);
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(v, container,
                            AppListAdapter.ACTION_DELETE);
                }
                // Returning true consumes the long press, so the plain click listener
                // does not also fire when the press ends.
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try so spacing and tag are set even when binding fails; the tag is the
        // holder itself.
        BaseListAdapter.setMargin(mActivity, itemView, mHasTopMargin, pos, 1);
        itemView.setTag(this);
    }

    private void loadDefaultIcon() {

        // findViewById returns null when the layout has no R.id.icon, which this check guards
        // against.
        if (mImage != null) {
            ThemeUtils.setIconColor(mImage, R.drawable.icon_collage);
        }
    }

    @Override
    public void onViewRecycled() {

    }
}
