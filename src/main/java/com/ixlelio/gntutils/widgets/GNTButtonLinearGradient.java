/*
 * Builds a rounded button like GNTButton but with accent-coloured outlines. It reads five
 * GNTButton attributes: font type, hasMargin, useDefLayout, invertColors and defStyle. The normal
 * fill is the accent colour, or the dark primary colour when invertColors is set. The pressed fill
 * is always a faded accent colour. Text colour depends on the scheme. Default padding and minimum
 * size are applied only when useDefLayout is true, so otherwise the values from XML or the style
 * are kept.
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
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTButtonLinearGradient extends AppCompatButton  {
    private static final String TAG = GNTButtonLinearGradient.class.getName() ;
    public GNTButtonLinearGradient(Context context) {
        super(context);
        if( !isInEditMode()) {
            updateUI(0, null);
        }
    }

    public GNTButtonLinearGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode()) {
            updateUI(0, attrs);
        }
    }

    public GNTButtonLinearGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Unlike the other two constructors, this one styles the view even in the layout editor.
        updateUI(defStyle, attrs);
    }
    /**
     * Uses one dimension for all four padding sides; when useDefLayout is false, nothing is
     * changed.
     */
    private void setDefaultLayout(boolean useDefLayout) {
        if( useDefLayout ) {
            int defaultPadding = (int)getResources().getDimension(R.dimen.default_button_horizontal_padding);
            this.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
            this.setMinimumWidth((int)getResources().getDimension(R.dimen.default_button_min_width));
            this.setMinimumHeight((int)getResources().getDimension(R.dimen.default_button_height));
        }
    }

    public void updateUI(int defStyle, AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        // Reads the same GNTButton styleable as GNTButton, so both widgets accept the same
        // attributes.
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.GNTButton, defStyle, 0);
        ThemeUtils.setFontType(this, styledAttributes.getInt(R.styleable.GNTButton_textFontTypes, GNTTextView.FONT_TYPE_BOLD ), attrs);
        boolean hasMargin = styledAttributes.getBoolean(R.styleable.GNTButton_hasMargin , false );
        boolean useDefLayout = styledAttributes.getBoolean(R.styleable.GNTButton_useDefLayout , false );
        boolean invertColors = styledAttributes.getBoolean(R.styleable.GNTButton_invertColors , false );
        styledAttributes.recycle();

        try {
            GradientDrawable gButton = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_button_background_click_normal, null);
            DefaultSettings instance = DefaultSettings.getInstance();
            DefaultSettings.ColorScheme scheme = instance.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors =instance.getSettings().getStyle().getColors();
            if( gButton!= null) {
                // mutate keeps these colour and shape changes from reaching other drawables loaded
                // from the same resource.
                gButton.mutate();
                this.setTextColor(ThemeUtils.getTitleTextColor(getContext()));
				// invertColors swaps only the normal fill; the pressed fill below stays based on
				// the accent colour.
				gButton.setColor(!invertColors ? appColors.getAccent_color() : appColors.getDark_primary_color() );
                this.setAllCaps(false);

                // The DARK scheme uses the text/icons colour. Every other scheme, WHITE included,
                // uses the theme background colour.
                if( !scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    if( scheme.equals(DefaultSettings.ColorScheme.DARK) ) {
                        this.setTextColor(appColors.getText_icons_color());
                    } else {
                        this.setTextColor(ThemeUtils.getBackgroundColor(getContext()));
                    }
                } else {
                    this.setTextColor(ThemeUtils.getBackgroundColor(getContext()));
                }
                // hasMargin gives a 1 px radius and a zero-width stroke. Otherwise the radius is
                // 10 dp with a 1 dp accent outline, e.g. 30 px and 3 px at density 3.0.
                if(hasMargin) {
                    gButton.setCornerRadius(1);
                    gButton.setStroke(0 , appColors.getAccent_color());
                } else {
                    gButton.setCornerRadius((int) (10.0f * AppUtils.getScreenDensity(getResources())));
                    gButton.setStroke((int) (1.0f * AppUtils.getScreenDensity(getResources())), appColors.getAccent_color());
                }

            }

            StateListDrawable pressedButton = new StateListDrawable();
            pressedButton.setBounds(0, 0, 50, 50);
            GradientDrawable gPressed = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_button_background_click_pressed, null);

            if (gPressed != null) {
                gPressed.mutate();
                // Pressed fill is the accent colour passed through ColorUtils.adjustAlpha with
                // factor 0.5f.
                gPressed.setColor(ColorUtils.adjustAlpha(appColors.getAccent_color() , 0.5f));
                if(hasMargin) {
                    gPressed.setCornerRadius(1);
                    gPressed.setStroke(0 , appColors.getAccent_color());
                } else {
                    gPressed.setCornerRadius((int) (10.0f * AppUtils.getScreenDensity(getResources())));
                    gPressed.setStroke((int) (1.0f * AppUtils.getScreenDensity(getResources())), appColors.getAccent_color());
                }
            }
            // Insertion order gives selected and pressed priority over enabled. A disabled view
            // matches none of these states.
            pressedButton.addState(new int[]{android.R.attr.state_selected}, gPressed);
            pressedButton.addState(new int[]{android.R.attr.state_pressed}, gPressed);
            pressedButton.addState(new int[]{android.R.attr.state_enabled}, gButton);
            setBackground(pressedButton);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        setDefaultLayout(useDefLayout );
    }
}
