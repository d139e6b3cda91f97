/*
 * A GNTTextView styled as a rounded button at construction. It applies a font type and the title
 * text color, then builds a state list from two rounded GradientDrawables. The normal drawable is
 * filled according to the color scheme. Both drawables get a corner radius of 10 and a white
 * stroke of 1, each multiplied by AppUtils.getScreenDensity. The layout editor skips all of it.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.R;

public class GNTRoundCornersButton extends GNTTextView {
    private static final String TAG = GNTRoundCornersButton.class.getName();

    public GNTRoundCornersButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI(null);
        }
    }

    public GNTRoundCornersButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(attrs);
        }
    }

    public GNTRoundCornersButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI(attrs);
        }
    }

    private void updateUI(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GNTRoundCornersButton, 0, 0);
        // Unlike GNTPrimaryTextView, the fallback font type here is FONT_TYPE_BOLD.
        int fontType = a.getInt(R.styleable.GNTRoundCornersButton_textFontTypes, GNTTextView.FONT_TYPE_BOLD);
        a.recycle();
        ThemeUtils.setFontType(this, fontType, attrs);
        ThemeUtils.setTitleTextColor(this);

        try {
            GradientDrawable backgroundDrawableNormal = (GradientDrawable) ResourcesCompat.getDrawable(getResources(),R.drawable.round_corner_button_background_click_normal, null);
            DefaultSettings mDefaultSettings = DefaultSettings.getInstance();
            // A missing DefaultSettings instance throws here and is printed by the outer catch.
            // The font and text color are already set by then, but the background stays unchanged.
            DefaultSettings.ColorScheme colorScheme = mDefaultSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors = mDefaultSettings.getSettings().getStyle().getColors();
            if(backgroundDrawableNormal != null) {
                backgroundDrawableNormal.mutate();
                try {
                    // LIGHT and WHITE schemes fill with the accent color at alpha factor 0.7, and
                    // every other scheme uses the BlackTransparent33 resource color.
                    if(colorScheme.equals(DefaultSettings.ColorScheme.LIGHT ) || colorScheme.equals(DefaultSettings.ColorScheme.WHITE )) {
                        backgroundDrawableNormal.setColor(ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.7f));
                    }else{
                        backgroundDrawableNormal.setColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent33, null));
                    }

                    // The casts truncate: if getScreenDensity returns 2.625, the radius is 26
                    // pixels and the stroke 2. A stroke color of -1 is opaque white.
                    backgroundDrawableNormal.setCornerRadius ((int) (AppUtils.getScreenDensity(getResources()) * 10.0f));
                    backgroundDrawableNormal.setStroke((int) (AppUtils.getScreenDensity(getResources()) * 1.0f), -1);
                }catch (Exception e) {
                    //color will not applied
                    e.printStackTrace();
                }
            }
            StateListDrawable states = new StateListDrawable();
            states.setBounds(0,0,50,50);
            GradientDrawable backgroundDrawablePressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_button_background_click_pressed, null);
            if(backgroundDrawablePressed != null) {
                // The pressed drawable keeps its resource color, and only its shape and border
                // change. Calling mutate first leaves the shared resource untouched.
                backgroundDrawablePressed.mutate();
                backgroundDrawablePressed.setCornerRadius((int)(AppUtils.getScreenDensity(getResources()) * 10.0f));
                backgroundDrawablePressed.setStroke((int)(AppUtils.getScreenDensity(getResources()) * 1.0f), -1);
            }
            // Selected and pressed are listed before enabled because the first matching state
            // wins.
            states.addState(new int[] {android.R.attr.state_selected}, backgroundDrawablePressed);
            states.addState(new int[] {android.R.attr.state_pressed}, backgroundDrawablePressed);
            states.addState(new int[] {android.R.attr.state_enabled}, backgroundDrawableNormal);
            setBackground(states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
