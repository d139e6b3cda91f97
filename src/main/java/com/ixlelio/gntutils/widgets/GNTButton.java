/*
 * Builds a rounded button filled with the accent colour, with a separate pressed shape. It reads
 * the font type and hasMargin from the GNTButton styleable and applies fixed padding and minimum
 * size from dimension resources. updateUI first reads the attributes, then builds a state list
 * from two shape resources. Text colour is chosen from the colour scheme.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTButton extends AppCompatButton {
    private static final String TAG = GNTButton.class.getName();
    public GNTButton(Context context) {
	    super(context);

        if( !isInEditMode()) {
            // With null attrs, obtainStyledAttributes yields only theme defaults, so the font is
            // bold and hasMargin is false.
            updateUI(0, null);
        }
    }
    public GNTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode()) {
            updateUI(0, attrs);
        }
    }

    public GNTButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Unlike the other two constructors, this one styles the view even in the layout editor.
        updateUI(defStyle, attrs);
    }

    public void updateUI(int defStyle, AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        // defStyle is passed as the default style attribute, with no default style resource.
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.GNTButton, defStyle, 0);
        ThemeUtils.setFontType(this, styledAttributes.getInt(R.styleable.GNTButton_textFontTypes, GNTTextView.FONT_TYPE_BOLD ), attrs);
        boolean hasMargin = styledAttributes.getBoolean(R.styleable.GNTButton_hasMargin , false );
        // Values are copied into locals before recycle, since the TypedArray must not be read
        // afterwards.
        styledAttributes.recycle();
        try {
            GradientDrawable gButton = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_margin_button_background_click_normal, null);
            DefaultSettings.ColorScheme scheme = DefaultSettings.getInstance().getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors = DefaultSettings.getInstance().getSettings().getStyle().getColors();
            // Non-WHITE schemes use the primary text colour; WHITE uses white text on the accent
            // fill.
            if (!scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                this.setTextColor(appColors.getPrimary_text_color());
            } else {
                this.setTextColor(android.graphics.Color.WHITE);
            }
            this.setAllCaps(false);
            if( gButton!= null) {
                // mutate gives this drawable its own state, so recolouring does not change other
                // users of the same resource.
                gButton.mutate();
                gButton.setColor(appColors.getAccent_color());
                // With hasMargin the corners are nearly square (radius 1 px) and there is no
                // stroke. Otherwise the radius is 10 dp and the stroke is 1 dp white, e.g. 20 px
                // and 2 px at density 2.0.
                if(hasMargin) {
                    gButton.setCornerRadius(1);
                    gButton.setStroke(0 , -1);
                } else {
                    gButton.setCornerRadius((int) (10.0f * AppUtils.getScreenDensity(getResources())));
                    gButton.setStroke((int) (1.0f * AppUtils.getScreenDensity(getResources())), -1);
                }

            }

            StateListDrawable pressedButton = new StateListDrawable();
            pressedButton.setBounds(0, 0, 50, 50);
            GradientDrawable gPressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_margin_button_background_click_pressed, null);
            // The pressed shape keeps its resource fill colour; only its corners and outline are
            // set.
            if (gPressed != null) {
                gPressed.mutate();
                if(hasMargin) {
                    gPressed.setCornerRadius(1);
                    gPressed.setStroke(0 , -1);
                } else {
                    gPressed.setCornerRadius((int) (10.0f * AppUtils.getScreenDensity(getResources())));
                    gPressed.setStroke((int) (1.0f * AppUtils.getScreenDensity(getResources())), -1);
                }
            }
            // Selected and pressed come before enabled, so they override the normal shape. A
            // disabled view shows none of these drawables.
            pressedButton.addState(new int[]{android.R.attr.state_selected}, gPressed);
            pressedButton.addState(new int[]{android.R.attr.state_pressed}, gPressed);
            pressedButton.addState(new int[]{android.R.attr.state_enabled}, gButton);
            setBackground(pressedButton);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // The horizontal padding dimension is used on all four sides, top and bottom included.
        int defaultPadding = (int)getResources().getDimension(R.dimen.default_button_horizontal_padding);
        this.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
        this.setMinimumWidth((int)getResources().getDimension(R.dimen.default_button_min_width));
        this.setMinimumHeight((int)getResources().getDimension(R.dimen.default_button_height));
    }
}
