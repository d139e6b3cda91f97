package com.ixlelio.gntutils.recycler;

import android.app.Activity;
import android.view.View;

/**
 * Helpers for the items of the recycler views.
 */
public class RecyclerUtils {

    private RecyclerUtils() {
        // No instance.
    }

    /**
     * Same rule as BaseListAdapter: when hasTopMargin is set, the items at positions below
     * limitCount get the top margin of the settings and the later ones none, because a recycled
     * view keeps its last margin.
     */
    public static void setMargin(Activity activity, View view, boolean hasTopMargin, int position,
                                 int limitCount) {
        BaseListAdapter.setMargin(activity, view, hasTopMargin, position, limitCount);
    }
}
