/*
 * A RecyclerView with a themed spacing divider and an optional empty view. Every decoration goes
 * through the overridden addItemDecoration, which keeps it only for flat or radial-gradient
 * backgrounds. setAdapter moves the one shared observer from the old adapter to the new one. The
 * empty view is re-checked on each full data change and on setEmptyView.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.recycler.SpacingItemDecoration;

/**
 * Recycler View with addded functions
 */
public class GNTRecyclerView extends RecyclerView {
    private static final String TAG = GNTRecyclerView.class.getName();
    public GNTRecyclerView(Context context) {
        super(context);
        if(!isInEditMode()) {

        }
    }

    public GNTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {

        }
    }

    public GNTRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {

        }
    }

    /**
     * Requires a DefaultSettings instance, since getInstance's result is used directly. In
     * background modes other than the two checked below, nothing is added.
     */
    public void addDefaultLargeItemDecoration(){
        DefaultSettings mDefaultSettings = DefaultSettings.getInstance();
        DefaultSettings.BackgroundMode mode = mDefaultSettings.getSettings().getStyle().getAppearance().getBackgroundMode();
        DefaultSettings.ColorScheme colorScheme = mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme();
        DefaultSettings.AppColors appColors = mDefaultSettings.getSettings().getStyle().getColors();
        int color =0;
        if (mode.equals(DefaultSettings.BackgroundMode.RADIALGRADIENT) || mode.equals(DefaultSettings.BackgroundMode.FLAT)) {
            color = ThemeUtils.getBackgroundColor(getContext());
            if(colorScheme.equals(DefaultSettings.ColorScheme.DARK)) {
                color = appColors.getDark_primary_color();
            }else if(colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                int dividerColor = appColors.getDivider_color();
                color = dividerColor;
            } else if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                color = ResourcesCompat.getColor(getResources(), R.color.GreyTransparent33, null);
            }
            if(mode.equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                int mColor = ColorUtils.adjustAlpha(color, 0.2f) ;
                color = mColor;
            }

            // getDimension returns pixels as a float, and the cast truncates it, so 12.75 becomes
            // 12.
            SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration( color, (int) getResources().getDimension(R.dimen.item_divider_height_large));
            addItemDecoration(spacingItemDecoration);
        }
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        DefaultSettings mDefaultSettings = DefaultSettings.getInstance();
        DefaultSettings.BackgroundMode mode = mDefaultSettings.getSettings().getStyle().getAppearance().getBackgroundMode();
        // Decorations added in any other background mode, IMAGE included, are silently dropped,
        // whoever adds them.
        if (mode.equals(DefaultSettings.BackgroundMode.RADIALGRADIENT) || mode.equals(DefaultSettings.BackgroundMode.FLAT)) {
            super.addItemDecoration(decor);
        }
    }

    View emptyView;

    /**
     * Only the whole-data onChanged callback is overridden. Range inserts or removals reported
     * without notifyDataSetChanged do not refresh the empty view.
     */
    final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkIfEmpty();
        }


    };

    void checkIfEmpty() {
        try {
            if (emptyView != null)
            {
                // The flag is true when the adapter has items, and then the empty view is hidden.
                // For example, 0 items makes it VISIBLE and 3 items makes it GONE; a null adapter
                // throws and is swallowed, leaving it as it was.
                final boolean emptyViewVisible =
                        getAdapter().getItemCount() > 0;
                emptyView.setVisibility(emptyViewVisible ? GONE : VISIBLE);
            }
        }catch (Exception ex) {
            //Adapter not set yet
        }
    }



    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter first keeps the single observer off two adapters at
        // once, so the old adapter's changes cannot toggle the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);

    }

    /**
     * Checks at once so the empty view matches the current adapter. Before any adapter is set, the
     * visibility is left unchanged.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

}
