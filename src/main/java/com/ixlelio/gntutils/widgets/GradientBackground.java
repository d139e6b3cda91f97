package com.ixlelio.gntutils.widgets;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import com.ixlelio.gntutils.ThemeUtils;

/**
 * Background of the root layouts in the RADIALGRADIENT mode: a radial gradient from the middle of
 * the view out to the edges, in the three colours of ThemeUtils.getRadialGradientColors (the
 * lighter colour of the scheme in the middle, the background colour outside).
 */
public class GradientBackground extends GradientDrawable {
    private static final String TAG = GradientBackground.class.getName();

    /**
     * The radius reaches the far corners of the screen: the larger side of the activity's display,
     * e.g. 1920 px on a 1080 x 1920 px screen.
     */
    public GradientBackground(Activity activity) {
        super(Orientation.TOP_BOTTOM, ThemeUtils.getRadialGradientColors(activity));
        setGradientType(GradientDrawable.RADIAL_GRADIENT);
        setGradientCenter(0.5f, 0.5f);
        DisplayMetrics metrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        setGradientRadius(Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels)));
    }
}
