/*
 * Binds a reward Content item into a list row: title, a number built from the row position, a
 * points label, and a tinted background whose color and opacity come from the app's style
 * settings. Redeemed rewards are dimmed, show a check icon and lose their click handler. Open
 * rewards are shown at full opacity and forward clicks to the adapter's listener. Errors are
 * printed, and the margin and tag are applied afterwards.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.BaseListAdapter;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.objects.Content;

public class RewardViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.p";
    boolean mHasTopMargin = false;
    private int mTopMargin = 0;
    private DefaultSettings mSettings;
    private ImageView mBackground;
    private View mContentLayout;
    private TextView mTitle;
    private TextView mNumber;
    private TextView mPoints;
    private ImageView mIconRedeemed;
    private ContentAdapter.ItemClickListener mItemClickListener;

    public RewardViewHolder(View itemView, boolean hasTopMargin, int topMargin,
                            ContentAdapter.ItemClickListener itemClickListener) {
        super(itemView);
        this.mHasTopMargin = hasTopMargin;
        this.mTopMargin = topMargin;
        this.mItemClickListener = itemClickListener;
        mSettings = DefaultSettings.getInstance();
        mBackground = itemView.findViewById(R.id.background);
        mContentLayout = itemView.findViewById(R.id.content_layout);
        mTitle = itemView.findViewById(R.id.title);
        mNumber = itemView.findViewById(R.id.number);
        mPoints = itemView.findViewById(R.id.points);
        mIconRedeemed = itemView.findViewById(R.id.icon_redeemed);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object obj, final int position) {
        try {
            final Content content = (Content) obj;
            AppUtils.setText(mTitle, content.getTitle());
            // The "#00" prefix is fixed, so position 3 shows "#003" and position 12 shows "#0012".
            AppUtils.setText(mNumber, "#00" + String.valueOf(position));

            String pointsStr = itemView.getResources().getString(R.string.num_points, content.getPoints().getInteraction());
            // Exactly one interaction point switches to the singular string; zero and every other
            // count keep the plural one.
            if (content.getPoints().getInteraction() == 1) {
                pointsStr = itemView.getResources().getString(R.string.num_point, content.getPoints().getInteraction());
            }
            mPoints.setText(pointsStr);

            Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.challenge_background, null);
            // mutate() gives this row its own drawable state, so the color filter and alpha set
            // next don't change other users of the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(ColorUtils.getRandomDarkerColor(mSettings.getSettings().getStyle().getColors().getPrimary_color()), PorterDuff.Mode.SRC_ATOP);
            // Opacity is scaled to the 0 to 255 alpha range and truncated, so an opacity of 0.5
            // gives 127.
            drawable.setAlpha((int) (mSettings.getSettings().getStyle().getAppearance().getOpacity() * 255.0));
            mBackground.setBackground(drawable);

            // Both branches set the click handler, the alpha and the icon visibility, because a
            // reused holder may still carry the state of a previous row.
            if (content.getPoints().isRedeemed()) {
                itemView.setOnClickListener(null);
                mContentLayout.setAlpha(0.2f);
                // View alpha combines with the drawable's own alpha, so the background is drawn at
                // 0.2 times the style opacity.
                mBackground.setAlpha(0.2f);

                ThemeUtils.setProminentIconColor(mIconRedeemed, R.drawable.icon_checked);
                mIconRedeemed.setVisibility(View.VISIBLE);
            } else {
                mContentLayout.setAlpha(1);
                mBackground.setAlpha(1);
                mIconRedeemed.setVisibility(View.GONE);
                itemView.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseListAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, mTopMargin, 1);

        itemView.setTag(this);
    }

}
