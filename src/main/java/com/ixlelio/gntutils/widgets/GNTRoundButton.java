/*
 * A button that builds its background at construction. With hasGradient set, it fills the first
 * layer of two layer-list drawables with accent-color gradients and combines them into a
 * pressed/selected versus enabled state list. Without it, ThemeUtils.setColorizedDrawableWithIcon
 * colors the existing background, using the AppCompatActivity found on the context chain. Errors
 * are printed and leave the view as it was.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.R;

public class GNTRoundButton extends AppCompatButton {
    private static final String TAG = GNTRoundButton.class.getName();

    public GNTRoundButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI(null);
        }
    }

    public GNTRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(attrs);
        }
    }

    public GNTRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI(attrs);
        }
    }

    private void updateUI(AttributeSet attrs) {
        try {

            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GNTButton, 0, 0);
            // Defaults to false, and a null attrs from the one-argument constructor also yields
            // false, so the gradient path is opt-in.
            boolean isGradient = a.getBoolean(R.styleable.GNTButton_hasGradient, false);
            a.recycle();
            if (isGradient) {
                try {
                    LayerDrawable backgroundNormal  = (LayerDrawable) getResources().getDrawable(R.drawable.round_button_with_icon).mutate();
                    GradientDrawable normal = (GradientDrawable) backgroundNormal.getDrawable(0);

                    DefaultSettings mDefaultSettings = DefaultSettings.getInstance();
                    DefaultSettings.AppColors appColors = mDefaultSettings.getSettings().getStyle().getColors();
                    int[] colorsNormal = new int[4];
                    // -1 is the int form of opaque white (0xFFFFFFFF). The normal gradient runs
                    // from white through the accent color at alpha factors 0.5 and 0.9 to the full
                    // accent color.
                    colorsNormal[0] =  -1;
                    colorsNormal[1] =  ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.5f);
                    colorsNormal[2] =  ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.9f);
                    colorsNormal[3] =  mDefaultSettings.getSettings().getStyle().getColors().getAccent_color();
                    normal.setColors(colorsNormal);
                    normal.setOrientation(GradientDrawable.Orientation.TL_BR);
                    // The layer at index 1 is swapped, by its id, for the view's current
                    // background. Since later layers draw on top, that background sits over the
                    // gradient.
                    backgroundNormal.setDrawableByLayerId(backgroundNormal.getId(1), this.getBackground());

                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.setBounds(0,0,50,50);

                    LayerDrawable backgroundPressed  = (LayerDrawable) getResources().getDrawable(R.drawable.round_button_with_icon_pressed).mutate();
                    GradientDrawable pressed = (GradientDrawable) backgroundPressed.getDrawable(0);
                    int[] colorsPressed = new int[4];
                    // The pressed gradient also starts at white but uses lower factors, 0.2, 0.4
                    // and 0.9, so it never reaches the full accent color.
                    colorsPressed[0] = -1;
                    colorsPressed[1] =  ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.2f);
                    colorsPressed[2] =  ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.4f);
                    colorsPressed[3] =  ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.9f);
                    pressed.setColors(colorsPressed);
                    pressed.setOrientation(GradientDrawable.Orientation.TL_BR);
                    backgroundPressed.setDrawableByLayerId(backgroundPressed.getId(1), this.getBackground());
                    // The first matching entry wins, so selected and pressed must come before
                    // enabled.
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, backgroundPressed);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
                    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, backgroundNormal);

                    this.setBackground(stateListDrawable);
                    // Returning skips the ThemeUtils call below, so a gradient button never also
                    // gets the colorized background. The inner catch returns too, leaving the
                    // original background on failure.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            ThemeUtils.setColorizedDrawableWithIcon(this, findActivity(), getBackground(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps ContextWrapper layers, such as a ContextThemeWrapper, down to the first
     * AppCompatActivity. It returns null when there is none, for example with an application
     * context.
     */
    private AppCompatActivity findActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof AppCompatActivity) {
                return (AppCompatActivity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
