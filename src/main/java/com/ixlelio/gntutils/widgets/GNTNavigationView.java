/*
 * A Material NavigationView coloured from the theme. Each constructor, outside the layout editor,
 * first sets the navigation background through ThemeUtils and then sets the item text and icon
 * colours through updateUI.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTNavigationView extends NavigationView {

    private static final String TAG = GNTNavigationView.class.getCanonicalName();

    public GNTNavigationView(Context context) {
        super(context);

        if (!isInEditMode()) {
            ThemeUtils.setNavigationBackgroundColor(this);
            updateUI();
        }
    }

    public GNTNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            ThemeUtils.setNavigationBackgroundColor(this);
            updateUI();
        }
    }

    public GNTNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            ThemeUtils.setNavigationBackgroundColor(this);
            updateUI();
        }
    }

    /**
     * The null checks cover only the context and the singleton, and getSettings and getStyle are
     * used unchecked.
     */
    private void updateUI() {
        if (getContext() != null) {
            DefaultSettings defaultSettings = DefaultSettings.getInstance();

            if (defaultSettings != null) {
                DefaultSettings.AppColors colors = defaultSettings.getSettings().getStyle().getColors();
                DefaultSettings.Appearance appearance = defaultSettings.getSettings().getStyle().getAppearance();

                int textIconsColor = colors.getText_icons_color();
                // LIGHT and WHITE schemes use the primary text colour for items, and all other
                // schemes use the text/icon colour.
                if (appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)
                        || appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    textIconsColor = colors.getPrimary_text_color();
                }
                // ColorStateList.valueOf gives one colour for every state, so checked and
                // unchecked items share the same text and icon tint.
                setItemTextColor(ColorStateList.valueOf(textIconsColor));
                setItemIconTintList(ColorStateList.valueOf(textIconsColor));
            }
        }
    }
}
