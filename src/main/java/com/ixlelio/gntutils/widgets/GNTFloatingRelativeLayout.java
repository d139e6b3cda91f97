/*
 * Gives a RelativeLayout the floating background colour or, when hasClickEffect is true, a
 * background selector that tints the view while it is pressed or selected. Each constructor runs
 * updateUI unless the view is drawn in the layout editor. updateUI picks applyClickEffect or
 * ThemeUtils.setFloatingBackgroundColor. Colours come from ThemeUtils and the DefaultSettings
 * singleton at construction time.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTFloatingRelativeLayout extends RelativeLayout {

    private static final String TAG = GNTFloatingRelativeLayout.class.getCanonicalName();

    public GNTFloatingRelativeLayout(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI(context, null, 0);
        }
    }

    public GNTFloatingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI(context, attrs, 0);
        }
    }

    public GNTFloatingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            updateUI(context, attrs, defStyle);
        }
    }

    /**
     * The normal and pressed shapes are mutated before setColor so that other views using the same
     * drawable resources keep their colours. Any exception, including a failed GradientDrawable
     * cast, is printed and leaves the background as it was.
     */
    private void applyClickEffect() {
        try {
            GradientDrawable shape_normal = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_normal, null);
            if (shape_normal != null) {
                shape_normal.mutate();
                shape_normal.setColor(ThemeUtils.getFloatingBackgroundColor(getContext()));
            }
            StateListDrawable states = new StateListDrawable();

            GradientDrawable shape_pressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_pressed, null);
            if (shape_pressed != null) {
                DefaultSettings.ColorScheme scheme = DefaultSettings.getInstance().getSettings().getStyle().getAppearance().getColor_scheme();
                int color;
                // The pressed overlay is dark translucent on LIGHT and WHITE schemes and light
                // translucent on all other schemes.
                if  (scheme.equals(DefaultSettings.ColorScheme.LIGHT) || scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    color = R.color.BlackTransparent55;
                } else {
                    color = R.color.WhiteTransparent55;
                }
                shape_pressed.mutate();
                shape_pressed.setColor(ResourcesCompat.getColor(getResources(), color, null));
            }
            // Selected and pressed are listed before enabled because StateListDrawable uses the
            // first matching state set, and the enabled entry would otherwise match first.
            states.addState(new int[]{android.R.attr.state_selected}, shape_pressed);
            states.addState(new int[]{android.R.attr.state_pressed}, shape_pressed);
            states.addState(new int[]{android.R.attr.state_enabled}, shape_normal);

            setBackground(states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUI(Context context, AttributeSet attrs, int defStyle) {

        if (context != null) {
            // The attribute comes from the GNTRelativeLayout styleable. When attrs is null,
            // hasClickEffect defaults to false and the plain floating colour is used.
            TypedArray typedArrayRelativeLayout = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GNTRelativeLayout, 0, 0);

            boolean hasClickEffect = typedArrayRelativeLayout.getBoolean(R.styleable.GNTRelativeLayout_hasClickEffect, false);
            typedArrayRelativeLayout.recycle();

            if (hasClickEffect) {
                applyClickEffect();
            } else {
                ThemeUtils.setFloatingBackgroundColor(getContext(), this);
            }
        }
    }
}
