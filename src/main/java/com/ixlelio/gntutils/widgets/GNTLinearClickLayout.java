/*
 * A LinearLayout whose background is a state selector built from the theme background colour.
 * Every constructor installs the selector, except in the layout editor. removeSelector replaces it
 * with a flat background colour and setSelector builds it again, so the click feedback can be
 * switched at runtime.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTLinearClickLayout extends LinearLayout {

    private static final String TAG = GNTLinearClickLayout.class.getCanonicalName();

    public GNTLinearClickLayout(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTLinearClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTLinearClickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        setSelector();
    }

    public void removeSelector() {
        setBackground(null);
        // setBackground(null) resolves to View.setBackground(Drawable) and removes the selector
        // before the no-argument overload paints a plain colour.
        setBackground();
    }


    /**
     * This no-argument overload sits beside View.setBackground(Drawable). A null argument still
     * goes to the View method because it is the only one-argument form.
     */
    public void setBackground() {
        this.setBackgroundColor(ThemeUtils.getBackgroundColor(this.getContext()));
    }

    public void setSelector() {
        try {
            // The normal shape is mutated before it is recoloured so that other views using the
            // same resource keep their colour.
            GradientDrawable shape_normal = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_normal, null);
            if (shape_normal != null) {
                shape_normal.mutate();
                shape_normal.setColor(ThemeUtils.getBackgroundColor(this.getContext()));
            }
            StateListDrawable states = new StateListDrawable();

            GradientDrawable shape_pressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_pressed, null);
            if (shape_pressed != null) {
                DefaultSettings settings = DefaultSettings.getInstance();
                // When there are no settings, the pressed shape keeps its resource colour and is
                // not mutated.
                if (settings != null) {
                    shape_pressed.mutate();
                    // On LIGHT or WHITE schemes the pressed colour is the background colour passed
                    // through ColorUtils.darker with 0.5. On other schemes it goes through
                    // ColorUtils.lighter with 0.5.
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)
                            || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                        int color = ColorUtils.darker(ThemeUtils.getBackgroundColor(this.getContext()), 0.5f);
                        shape_pressed.setColor(color);
                    } else {
                        int color = ColorUtils.lighter(ThemeUtils.getBackgroundColor(this.getContext()), 0.5f);
                        shape_pressed.setColor(color);
                    }
                }
            }
            // StateListDrawable uses the first matching state set, so selected and pressed must
            // come before the catch-all enabled entry.
            states.addState(new int[]{android.R.attr.state_selected}, shape_pressed);
            states.addState(new int[]{android.R.attr.state_pressed}, shape_pressed);
            states.addState(new int[]{android.R.attr.state_enabled}, shape_normal);

            setBackground(states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
