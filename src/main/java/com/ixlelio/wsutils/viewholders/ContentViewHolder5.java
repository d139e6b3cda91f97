/*
 * Binds a Content item's title and subtitle into a list row's two text views. It then applies the
 * list margin for the row's position and stores the holder as the row's tag. The views are looked
 * up once in the constructor and reused on every bind.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

public class ContentViewHolder5 extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.o";
    private DefaultSettings mSettings;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private TextView mTitle;
    private TextView mSubtitle;

    public ContentViewHolder5(View itemView, boolean hasTopMargin, int topMargin) {
        super(itemView);
        this.mHasTopMargin = hasTopMargin;
        this.mTopMargin = topMargin;
        mSettings = DefaultSettings.getInstance();
        mTitle = itemView.findViewById(R.id.title);
        mSubtitle = itemView.findViewById(R.id.sub_title);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object obj, int position) {
        // The cast sits inside the try, so an object that is not a Content is only printed, and
        // the margin and tag below still run.
        try {
            final Content content = (Content) obj;
            AppUtils.setText(mTitle, content.getTitle());
            AppUtils.setText(mSubtitle, content.getSubtitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view's context must be an Activity, since this cast runs outside the try and a
        // failure here ends the bind.
        BaseListAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, mTopMargin, 1);

        itemView.setTag(this);
    }
}
