/*
 * A RelativeLayout that themes its background at construction. With the hasClickEffect attribute
 * set, it gets a state list of normal and pressed drawables. The normal one is filled with the
 * theme background color, and the pressed one is recolored for LIGHT and WHITE schemes. Without
 * the attribute, and always in the one-argument constructor, ThemeUtils.setBackgroundColor applies
 * a plain background. The layout editor skips all of this.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.R;

public class GNTRelativeLayout extends RelativeLayout {
    private static final String TAG = GNTRelativeLayout.class.getName();

    public GNTRelativeLayout(Context context) {
        super(context);
        if(!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }

    public GNTRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(context, attrs);
        }
    }

    public GNTRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI(context, attrs);
        }
    }

    private void updateUI(Context context, AttributeSet attrs) {
        if(context != null){
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GNTRelativeLayout, 0, 0);
            // The attribute defaults to false, so a layout has to opt in to the click effect.
            boolean isClickEffect = a.getBoolean(R.styleable.GNTRelativeLayout_hasClickEffect, false);
            a.recycle();
            if(isClickEffect){
                setClickEffect();
            } else {
                ThemeUtils.setBackgroundColor(getContext(), this);
            }
        }
    }

    private void setClickEffect(){
        try {
            GradientDrawable backgroundDrawableNormal = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_normal, null);
            DefaultSettings mDefaultSettings = DefaultSettings.getInstance();
            // The normal drawable is recolored only when both it and the settings instance exist;
            // otherwise it keeps its resource color.
            if(backgroundDrawableNormal != null) {
                if(mDefaultSettings != null){
                    // getBackgroundColor already yields a color value, not a resource id
                    backgroundDrawableNormal.mutate();
                    backgroundDrawableNormal.setColor(ThemeUtils.getBackgroundColor(getContext()));
                }
            }
            StateListDrawable states = new StateListDrawable();
            GradientDrawable backgroundDrawablePressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.background_click_pressed, null);
            if(backgroundDrawablePressed != null){
                if(mDefaultSettings != null) {
                    if(mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT) || mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)){
                        // mutate keeps this recolor from reaching other users of the same drawable
                        // resource.
                        backgroundDrawablePressed.mutate();
                        backgroundDrawablePressed.setColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent55, null));
                    }
                }
            }
            // The first matching state wins, so a selected or pressed view shows the pressed
            // drawable before the enabled entry is reached.
            states.addState(new int[] {android.R.attr.state_selected}, backgroundDrawablePressed);
            states.addState(new int[] {android.R.attr.state_pressed}, backgroundDrawablePressed);
            states.addState(new int[] {android.R.attr.state_enabled}, backgroundDrawableNormal);
            setBackground(states);
        } catch (Exception e) {
            // A failed cast or lookup is printed and leaves the background unchanged, without
            // falling back to the plain theme color.
            e.printStackTrace();
        }
    }
}
