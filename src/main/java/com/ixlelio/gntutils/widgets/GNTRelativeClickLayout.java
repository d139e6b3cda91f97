/*
 * A RelativeLayout that replaces its background with a state list at construction, unless in the
 * layout editor. The pressed drawable is used when the view is selected or pressed, and the normal
 * drawable when it is enabled. For LIGHT and WHITE color schemes the pressed drawable is recolored
 * from a resource color; otherwise both drawables keep their resource look.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;

public class GNTRelativeClickLayout extends RelativeLayout {
    private static final String TAG = GNTRelativeClickLayout.class.getName();

    public GNTRelativeClickLayout(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public GNTRelativeClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public GNTRelativeClickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        try {
            GradientDrawable backgroundDrawableNormal = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_normal, null);
            StateListDrawable states = new StateListDrawable();
            GradientDrawable backgroundDrawablePressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_pressed, null);
            if (backgroundDrawablePressed != null) {
                DefaultSettings mDefaultSettings = DefaultSettings.getInstance();
                if (mDefaultSettings != null) {
                    if (mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT) || mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                        // mutate gives this drawable its own state, so setColor does not change
                        // other drawables loaded from the same resource.
                        backgroundDrawablePressed.mutate();
                        backgroundDrawablePressed.setColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent55, null));
                    }
                }
            }
            // A StateListDrawable uses the first entry that matches, so the order of these calls
            // makes selected and pressed win over enabled.
            states.addState(new int[] {android.R.attr.state_selected}, backgroundDrawablePressed);
            states.addState(new int[] {android.R.attr.state_pressed}, backgroundDrawablePressed);
            states.addState(new int[] {android.R.attr.state_enabled}, backgroundDrawableNormal);
            setBackground(states);
        } catch (Exception e) {
            // Any failure, such as a resource that is not a GradientDrawable and fails the cast,
            // is printed, and the view keeps its previous background.
            e.printStackTrace();
        }
    }

}
