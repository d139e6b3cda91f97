/*
 * Paints this RelativeLayout with a vertical gradient that fades from a scheme-dependent colour at
 * the bottom edge to transparent at the top. Each constructor, outside the layout editor, builds
 * the gradient once from DefaultSettings through updateUI and setBottomGradient.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;

public class GNTFrameBottomGradient extends RelativeLayout {

    private static final String TAG = GNTFrameBottomGradient.class.getCanonicalName();

    public GNTFrameBottomGradient(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTFrameBottomGradient(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTFrameBottomGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void setBottomGradient(View frame) {
        if (frame != null) {
            // BOTTOM_TOP puts the first array entry at the bottom, so each list below begins with
            // its strongest colour.
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
            // A colour int of 0 has alpha 0, so it is fully transparent. It is the top stop of
            // every gradient.
            int colorTransparent = 0;

            DefaultSettings defaultSettings = DefaultSettings.getInstance();
            DefaultSettings.ColorScheme scheme = defaultSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors colors = defaultSettings.getSettings().getStyle().getColors();

            GradientDrawable gd = null;

            // GradientDrawable spreads the colours evenly. The WHITE case puts solid white at the
            // bottom, white passed through ColorUtils.adjustAlpha with 0.2 in the middle, and
            // transparent at the top.
            if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                gd = new GradientDrawable(
                        orientation,
                        new int[]{
                                Color.WHITE,
                                ColorUtils.adjustAlpha(Color.WHITE, 0.2f),
                                colorTransparent
                        });
            } else if (scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                // BLACK and DARK use two stops, a solid colour that fades straight to transparent.
                // DARK uses the theme's dark primary colour instead of plain black.
                gd = new GradientDrawable(
                        orientation,
                        new int[]{
                                Color.BLACK,
                                colorTransparent
                        });
            } else if (scheme.equals(DefaultSettings.ColorScheme.DARK)) {
                gd = new GradientDrawable(
                        orientation,
                        new int[]{
                                colors.getDark_primary_color(),
                                colorTransparent
                        });
            } else {  /* ColorScheme.LIGHT */
                // Any scheme not matched above, LIGHT included, gets four stops at the bottom, one
                // third, two thirds and the top. The first three are the primary colour passed
                // through adjustAlpha with 0.5, 0.3 and 0.1, and the last is transparent.
                gd = new GradientDrawable(
                        orientation,
                        new int[]{
                                ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.5f),
                                ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.3f),
                                ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.1f),
                                colorTransparent
                        });
            }

            frame.setBackground(gd);
        }
    }

    private void updateUI() {
        setBottomGradient(this);
    }
}
