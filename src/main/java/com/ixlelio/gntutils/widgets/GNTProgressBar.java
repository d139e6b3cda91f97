/*
 * A progress bar that tints its indeterminate drawable at construction using the shared
 * DefaultSettings colors, picked by the configured color scheme. Nothing is changed in the layout
 * editor or when no settings instance exists.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixlelio.gntutils.DefaultSettings;

public class GNTProgressBar extends ProgressBar {
    private static final String TAG = GNTProgressBar.class.getName();
    public GNTProgressBar(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public GNTProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public GNTProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        DefaultSettings mDefaultSettings =  DefaultSettings.getInstance();
        // getInstance may return null here, and then the bar keeps its default look.
        if(mDefaultSettings!=null) {
            DefaultSettings.AppColors appColors = mDefaultSettings.getSettings().getStyle().getColors();
            DefaultSettings.ColorScheme mColorScheme = mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            // WHITE and LIGHT schemes tint with the primary text color, and every other scheme
            // uses the text-icons color. MULTIPLY mode multiplies the drawable's pixels by that
            // color, so its transparent areas stay transparent.
            if(mColorScheme.equals(DefaultSettings.ColorScheme.WHITE) || mColorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                getIndeterminateDrawable().setColorFilter(appColors.getPrimary_text_color(), PorterDuff.Mode.MULTIPLY);
            } else {
                getIndeterminateDrawable().setColorFilter(appColors.getText_icons_color(), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
