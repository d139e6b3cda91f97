/*
 * A RelativeLayout filled with the theme's accent colour from DefaultSettings, applied once in
 * each constructor outside the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.DefaultSettings;

public class GNTMarker extends RelativeLayout {

    private static final String TAG = GNTMarker.class.getCanonicalName();

    public GNTMarker(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTMarker(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * The settings chain has no null checks, so a null at any step makes construction fail with a
     * NullPointerException.
     */
    private void updateUI() {
        DefaultSettings.AppColors colors = DefaultSettings.getInstance().getSettings().getStyle().getColors();
        setBackgroundColor(colors.getAccent_color());
    }
}
