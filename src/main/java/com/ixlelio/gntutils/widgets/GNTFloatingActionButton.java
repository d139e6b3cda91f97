/*
 * Themes a FloatingActionButton from the com.github.clans.fab library with the accent colour from
 * DefaultSettings. The normal colour is the accent, the pressed colour is ColorUtils.darker with
 * 0.6f, and the ripple is ColorUtils.lighter with 0.6f. This is applied once per constructor,
 * except in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;

public class GNTFloatingActionButton extends FloatingActionButton {

    private static final String TAG = GNTFloatingActionButton.class.getName();

    public GNTFloatingActionButton(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {

        DefaultSettings defaultSettings = DefaultSettings.getInstance();

        // With no settings instance, the library's default colours stay in place.
        if (defaultSettings != null) {
            int accentColor = defaultSettings.getSettings().getStyle().getColors().getAccent_color();
            setColorNormal(accentColor);
            // Pressed and ripple colours are derived from the same accent, so changing the accent
            // in settings shifts all three together.
            setColorPressed(ColorUtils.darker(accentColor, 0.6f));
            setColorRipple(ColorUtils.lighter(accentColor, 0.6f));
        }

    }
}
