/*
 * Gives an app-bar text label a rounded, white-outlined background that fades when pressed or
 * selected. Text and fill colours come from ThemeUtils app-bar colours and the DefaultSettings
 * colour scheme. Each constructor styles the view once, except in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTAppBarTextView extends AppCompatTextView {
    private static final String TAG = GNTAppBarTextView.class.getName();

    public GNTAppBarTextView(Context context) {
        super(context);
        if( !isInEditMode() ) {
            updateUI();
        }
    }

    public GNTAppBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode() ) {
            updateUI();
        }

    }

    public GNTAppBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if( !isInEditMode() ) {
            updateUI();
        }
    }
    private void updateUI(){
        final DefaultSettings instance = DefaultSettings.getInstance();


        try {
            final DefaultSettings.ColorScheme scheme = instance.getSettings().getStyle().getAppearance().getColor_scheme();
            final DefaultSettings.AppColors colors = instance.getSettings().getStyle().getColors();

            final int unPressedColor = ThemeUtils.getAppBarBackgroundColors();
            // Pressed colour is the app-bar background passed through ColorUtils.adjustAlpha with
            // factor 0.5f.
            final int pressedColor = ColorUtils.adjustAlpha(ThemeUtils.getAppBarBackgroundColors(), 0.5f);

            final int textColor = ThemeUtils.getAppBarTitleColor();

            GradientDrawable gradientUnPressed = new GradientDrawable();
            gradientUnPressed.setColor(unPressedColor);
            // Stroke is 1 dp with colour -1, which is 0xFFFFFFFF (opaque white); corners are 10
            // dp. The pressed shape below uses the same outline.
            gradientUnPressed.setStroke(AppUtils.convertDpToPixel(1), -1);
            gradientUnPressed.setCornerRadius( AppUtils.convertDpToPixel(10 )) ;
            GradientDrawable gradientPressed = new GradientDrawable();
            gradientPressed.setColor(pressedColor);
            gradientPressed.setStroke(AppUtils.convertDpToPixel(1), -1);
            gradientPressed.setCornerRadius( AppUtils.convertDpToPixel(10 )) ;

            int color = textColor;
            // In the WHITE scheme the text turns white and only the unpressed fill becomes the
            // accent colour. The pressed fill keeps the faded app-bar colour.
            if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                color = Color.WHITE;
                gradientUnPressed.setColor(colors.getAccent_color());
            }

            this.setTextColor(color);

            // Selected and pressed are added before enabled so they take priority. A disabled view
            // matches none of these states.
            StateListDrawable statesIncoming = new StateListDrawable();
            statesIncoming.addState(new int[]{android.R.attr.state_selected}, gradientPressed);
            statesIncoming.addState(new int[]{android.R.attr.state_pressed} , gradientPressed);
            statesIncoming.addState(new int[]{android.R.attr.state_enabled} , gradientUnPressed);
            setBackground(statesIncoming );
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
