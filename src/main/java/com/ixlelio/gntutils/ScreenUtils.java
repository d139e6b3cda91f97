package com.ixlelio.gntutils;

import android.content.Context;

/**
 * Screen measures used by the layout settings.
 */
public class ScreenUtils {

    private ScreenUtils() {
        // No instance.
    }

    /**
     * Height of one toolbar in pixels: the theme's actionBarSize, as AppUtils reads it. A null
     * context or a theme without the attribute gives 0.
     */
    public static int getToolbarBarHeight(Context context) {
        return AppUtils.getToolbarBarHeight(context);
    }
}
