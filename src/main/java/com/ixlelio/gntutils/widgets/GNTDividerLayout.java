/*
 * Turns a plain View into a divider filled with the divider colour from the DefaultSettings
 * singleton, applied once at construction and skipped in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixlelio.gntutils.DefaultSettings;

public class GNTDividerLayout extends View {

    private static final String TAG = GNTDividerLayout.class.getName();

    public GNTDividerLayout(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTDividerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTDividerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        DefaultSettings defaultSettings = DefaultSettings.getInstance();

        // Without a settings instance the view keeps its default background, which is usually
        // none, so the divider stays invisible.
        if (defaultSettings == null)
            return;

        DefaultSettings.AppColors colors = defaultSettings.getSettings().getStyle().getColors();
        setBackgroundColor(colors.getDivider_color());
    }
}
