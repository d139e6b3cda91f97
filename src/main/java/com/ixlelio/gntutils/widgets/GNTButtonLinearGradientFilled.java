/*
 * Builds a themed button with a left-to-right accent-colour gradient background, and a paler
 * gradient while it is pressed or selected. Every constructor funnels into updateUI, which first
 * reads the font type and the hasMargin flag from styled attributes. It then reads the colour
 * scheme and colours from the DefaultSettings singleton, tints two resource drawables and puts
 * them into one StateListDrawable. Unlike the other two constructors, the three-argument one runs
 * updateUI in the layout editor too. An exception while building the background is printed and
 * swallowed, and padding and minimum sizes are still applied afterwards.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTButtonLinearGradientFilled extends AppCompatButton {

    private static final String TAG = GNTButtonLinearGradientFilled.class.getName();

    public GNTButtonLinearGradientFilled(Context context) {
        super(context);
        if(!isInEditMode()){
            updateUI(0, null);
        }
    }

    public GNTButtonLinearGradientFilled(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            updateUI(0, attrs);
        }
    }

    public GNTButtonLinearGradientFilled(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateUI(defStyleAttr, attrs);
    }

    public void updateUI(int defStyleAttr, AttributeSet attrs) {
        // The TypedArray is recycled right after both values are read, so any new attribute must
        // be read before a.recycle().
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.GNTButton, defStyleAttr, 0);

        // Falls back to the bold font type when the XML sets no textFontTypes.
        ThemeUtils.setFontType(this, a.getInt(R.styleable.GNTButton_textFontTypes, GNTTextView.FONT_TYPE_BOLD), attrs);
        // When true, both drawables get square corners (radius 1) and no stroke; when false, they
        // get rounded corners and a thin white border.
        boolean isFullWidth = a.getBoolean(R.styleable.GNTButton_hasMargin, false);
        a.recycle();

        try {
            GradientDrawable backgroundBig = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_button_background_click_normal, null);

            DefaultSettings.ColorScheme colorScheme = DefaultSettings.getInstance().getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors colors = DefaultSettings.getInstance().getSettings().getStyle().getColors();

            // A null drawable skips the tinting, but the null is still added as the enabled state
            // below.
            if (backgroundBig != null) {
                try {
                    // The WHITE scheme forces white text on the gradient; every other scheme uses
                    // the configured primary text colour.
                    if (!colorScheme.equals(DefaultSettings.ColorScheme.WHITE))
                        setTextColor(colors.getPrimary_text_color());
                    else setTextColor(Color.WHITE);

                    setAllCaps(false);

                    // Resource drawables share constant state, so mutate() is needed before
                    // recolouring; without it, every other user of this drawable would change too.
                    backgroundBig.mutate();
                    // Pairs the accent passed through adjustAlpha with 0.6f on the left with the
                    // plain accent on the right.
                    backgroundBig.setColors(new int[]{ColorUtils.adjustAlpha(colors.getAccent_color(), 0.6f), colors.getAccent_color()});
                    backgroundBig.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

                    if (isFullWidth) {
                        backgroundBig.setCornerRadius(1f);
                        backgroundBig.setStroke(0, Color.WHITE);
                    } else {
                        // Scales by screen density, so with a density of 2.0 this gives a 20px
                        // corner radius and a 2px white stroke.
                        backgroundBig.setCornerRadius((int) (AppUtils.getScreenDensity(getResources()) * 10));
                        backgroundBig.setStroke((int) (AppUtils.getScreenDensity(getResources()) * 1), Color.WHITE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            StateListDrawable sld = new StateListDrawable();
            // Gives the state list a fixed 50x50 starting bound before it is set as the
            // background.
            sld.setBounds(0, 0, 50, 50);

            GradientDrawable smallPressedSolid = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_button_background_click_pressed, null);

            if (smallPressedSolid != null) {
                smallPressedSolid.mutate();
                // Uses paler accent variants (factors 0.2f and 0.7f) than the normal state, so a
                // press looks lighter.
                smallPressedSolid.setColors(new int[]{ColorUtils.adjustAlpha(colors.getAccent_color(), 0.2f), ColorUtils.adjustAlpha(colors.getAccent_color(), 0.7f)});
                smallPressedSolid.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

                if (isFullWidth) {
                    smallPressedSolid.setCornerRadius(1f);
                    smallPressedSolid.setStroke(0, Color.WHITE);
                } else {
                    smallPressedSolid.setCornerRadius((int) (AppUtils.getScreenDensity(getResources()) * 10));
                    smallPressedSolid.setStroke((int) (AppUtils.getScreenDensity(getResources()) * 1), Color.WHITE);
                }
            }

            // StateListDrawable uses the first entry that matches, so selected and pressed must
            // come before enabled, or an enabled button would never show the pressed look. A
            // disabled button matches no entry and shows no background.
            sld.addState(new int[]{android.R.attr.state_selected}, smallPressedSolid);
            sld.addState(new int[]{android.R.attr.state_pressed}, smallPressedSolid);
            sld.addState(new int[]{android.R.attr.state_enabled}, backgroundBig);

            setBackground(sld);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The single horizontal-padding dimension is applied to all four sides.
        int defaultHorizontalPadding = (int) getResources().getDimension(R.dimen.default_button_horizontal_padding);

        setPadding(defaultHorizontalPadding, defaultHorizontalPadding, defaultHorizontalPadding, defaultHorizontalPadding);
        setMinimumWidth((int) getResources().getDimension(R.dimen.default_button_min_width));
        setMinimumHeight((int) getResources().getDimension(R.dimen.default_button_height));
    }
}
