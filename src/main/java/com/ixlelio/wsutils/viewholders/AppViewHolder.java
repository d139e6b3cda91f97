/*
 * Binds one App item into a list row. It shows the display name and a numbered label, sends row
 * clicks with the App to the adapter's listener, and paints a tinted, translucent background from
 * the shared DefaultSettings style. Errors while filling the row are only printed; margin and tag
 * are still applied afterwards.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.AppListAdapter;
import com.ixlelio.wsutils.objects.App;

public class AppViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.b";

    private DefaultSettings mSettings;
    private ImageView mBackground;
    private TextView mTitle;
    private TextView mNumber;
    /**
     * Only passed through to BaseListAdapter.setMargin on each bind.
     */
    boolean mHasTopMargin;

    private AppListAdapter.OnAppClickListener mItemClickListener;

    public AppViewHolder(View viewHolder, boolean hasTopMargin, final AppListAdapter.OnAppClickListener itemClickListener) {
        super(viewHolder);
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;
        mSettings = DefaultSettings.getInstance();

        mBackground = viewHolder.findViewById(R.id.background);
        mTitle = viewHolder.findViewById(R.id.title);
        mNumber = viewHolder.findViewById(R.id.number);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final App temp = (App) object;
            AppUtils.setText(mTitle, temp.getDisplay_name());
            // The label is "#00" followed by the one-based position, so position 0 gives "#001"
            // and position 11 gives "#0012".
            AppUtils.setText(mNumber, "#00" + String.valueOf(position + 1));

            // The listener is read at click time and skipped when null; the App passed is the one
            // captured at this bind.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, temp);
                }
            });
            // A new drawable is loaded on each bind and tinted with a random darker shade of the
            // primary color, so a row's color can change when it is rebound.
            Drawable background = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.challenge_background, null);
            double opacity = mSettings.getSettings().getStyle().getAppearance().getOpacity();

            background.setColorFilter(ColorUtils.getRandomDarkerColor(mSettings.getSettings().getStyle().getColors().getPrimary_color()), PorterDuff.Mode.SRC_ATOP);
            background.mutate();
            // Settings opacity is scaled to the 0–255 alpha range and truncated, e.g. 0.5 gives
            // 127.
            background.setAlpha((int) (opacity * 255d));

            mBackground.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so spacing is set even when filling the row failed; the item
        // view's context must be an Activity for this cast.
        BaseListAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, 1);
        itemView.setTag(this);
    }
}
