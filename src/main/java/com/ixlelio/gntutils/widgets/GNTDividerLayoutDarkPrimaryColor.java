/*
 * Colours a plain View as a faint divider. In the DARK scheme it uses the dark primary colour, and
 * otherwise the divider colour, in each case passed through ColorUtils.adjustAlpha with 0.2f. If
 * no settings instance exists, it falls back to the theme background colour.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTDividerLayoutDarkPrimaryColor extends View {

    private static final String TAG = GNTDividerLayoutDarkPrimaryColor.class.getName();

    public GNTDividerLayoutDarkPrimaryColor(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTDividerLayoutDarkPrimaryColor(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTDividerLayoutDarkPrimaryColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {

        DefaultSettings defaultSettings = DefaultSettings.getInstance();

        // This fallback is only kept when DefaultSettings.getInstance() returns null; otherwise it
        // is overwritten below.
        int color = ThemeUtils.getBackgroundColor(getContext());

        if (defaultSettings != null) {
            DefaultSettings.AppColors colors = defaultSettings.getSettings().getStyle().getColors();

            // Only DARK chooses the dark primary colour; WHITE, LIGHT and any other scheme choose
            // the divider colour.
            int colorOp = defaultSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK) ? colors.getDark_primary_color() : colors.getDivider_color();

            color = ColorUtils.adjustAlpha(colorOp, 0.2f);
        }

        setBackgroundColor(color);
    }
}
