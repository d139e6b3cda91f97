/*
 * Binds one notification-history entry, a DefaultSettings.MenuEntry, into a swipeable row. The
 * foreground card shows icon, title, body, time, a new-badge and a marker, and the background
 * holds tag and delete actions. The foreground, background, tag and delete views are public
 * fields. A bind sets a click that reports the position, fills texts with fallbacks for empty
 * values, and toggles the badge, marker and tag label from the entry's flags. It also picks a tag
 * background colour from the app's colour scheme. The holder stores itself as the row's tag after
 * every bind, even when binding throws.
 */
package com.ixlelio.wsutils.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters.NotificationHistoryAdapter;
import com.ixlelio.wsutils.base.WSBaseActivity;

public class HistoryViewHolder extends BaseViewHolder {

    private static final String TAG = "com.ixlelio.wsutils.a.b.au";

    /**
     * Taken once when the holder is created. When it is null, the bind skips only the tag
     * colouring.
     */
    private DefaultSettings mSettings = DefaultSettings.getInstance();

    private NotificationHistoryAdapter.ItemClickListener mItemClickListener;

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mText;
    private TextView mDateTime;
    private TextView mBadgeState;

    // view_foreground layout and actions
    public RelativeLayout mViewForeground;
    public LinearLayout mViewBackground;
    public TextView mTag;
    public TextView mDelete;

    private RelativeLayout mMarker;

    public HistoryViewHolder(View itemView, WSBaseActivity activity,
                             NotificationHistoryAdapter.ItemClickListener itemClickListener) {

        super(itemView);

        this.mItemClickListener = itemClickListener;
        // main
        mIcon = itemView.findViewById(R.id.icon);
        mTitle = itemView.findViewById(R.id.title);
        mText = itemView.findViewById(R.id.text);
        mDateTime = itemView.findViewById(R.id.date_time);
        mBadgeState = itemView.findViewById(R.id.badge_notification);

        // swipe card
        mViewForeground = itemView.findViewById(R.id.view_foreground);
        mViewBackground = itemView.findViewById(R.id.view_background);
        mTag = itemView.findViewById(R.id.tag);
        mDelete = itemView.findViewById(R.id.delete);

        // marking
        mMarker = itemView.findViewById(R.id.marker);
    }

    /**
     * An empty icon name falls back to the mail drawable; any other name is resolved to a resource
     * by AppUtils.
     */
    private int getIcon(DefaultSettings.MenuEntry menuEntry) {
        return (menuEntry.getDisplayIcon().isEmpty()) ?
                R.drawable.icon_mail :
                AppUtils.getIcon(menuEntry.getDisplayIcon());
    }

    /**
     * Casts the row's context, so the row must have been inflated with an Activity context, or
     * this throws ClassCastException and the bind stops in its catch.
     */
    private Activity getBaseActivity() {
        return ((Activity) itemView.getContext());
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        try {

            DefaultSettings.MenuEntry menuEntry = (DefaultSettings.MenuEntry) data;

            itemView.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });

            // set text
            if (menuEntry.getDisplayTitle().isEmpty()) {
                // An empty title shows the default history message string instead.
                mTitle.setText(R.string.history_default_message);
            } else {
                mTitle.setText(menuEntry.getDisplayTitle());
            }

            AppUtils.setText(mText, menuEntry.getBody());

            // Only a non-empty time is formatted. Otherwise the field is cleared, so a recycled
            // row never shows the previous entry's time.
            if (!menuEntry.getDisplayTime().isEmpty()) {
                String formattedDate = DateTimeFormatUtils.getTimeResolvedString(getBaseActivity(), menuEntry.getDisplayTime());
                mDateTime.setText(formattedDate);
            } else {
                mDateTime.setText("");
            }

            // Badge and marker use GONE rather than INVISIBLE, so hidden ones take up no space in
            // the card.
            mBadgeState.setVisibility(menuEntry.isBadgeStateNew() ? View.VISIBLE : View.GONE);
            mMarker.setVisibility(menuEntry.isMarked() ? View.VISIBLE : View.GONE);
            // The swipe tag action toggles: a marked entry offers untag, and an unmarked one
            // offers tag.
            mTag.setText(menuEntry.isMarked() ? R.string.untag : R.string.tag);

            // set icon
            ThemeUtils.setProminentIconColor(mIcon, getIcon(menuEntry));

            if (mSettings != null) {
                DefaultSettings.ColorScheme theme = mSettings.getSettings().getStyle()
                        .getAppearance().getColor_scheme();

                // The two light schemes, WHITE and LIGHT, get the dark tag colour. Every other
                // scheme gets the light tag colour.
                if ((theme.equals(DefaultSettings.ColorScheme.WHITE)) ||
                        theme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                    mTag.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(itemView.getResources(),
                            R.color.tag_item_color_dark, null));

                } else {
                    mTag.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(itemView.getResources(),
                            R.color.tag_item_color_light, null));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the holder is attached to the row even when binding failed
        // partway.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
