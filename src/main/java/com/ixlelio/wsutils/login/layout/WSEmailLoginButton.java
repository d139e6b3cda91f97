/*
 * A LinearLayout that serves as a login button and builds its own background when it is
 * constructed. The background is a StateListDrawable: it shows the pressed drawable while the view
 * is selected or pressed, and the normal drawable while it is enabled. The normal drawable is
 * tinted with the DefaultSettings accent color only under the WHITE or LIGHT color scheme. Each
 * constructor skips updateUI in the layout editor, where isInEditMode is true, so DefaultSettings
 * is never read there.
 */
package com.ixlelio.wsutils.login.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;

public class WSEmailLoginButton extends LinearLayout {

    private static final String TAG = WSEmailLoginButton.class.getName();

    public WSEmailLoginButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public WSEmailLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public WSEmailLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        try {
            DefaultSettings defaultSettings = DefaultSettings.getInstance();
            int gn_accent_color = defaultSettings.getSettings().getStyle().getColors().getAccent_color();

            GradientDrawable drawable =
                    (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_normal, null);
            DefaultSettings.ColorScheme colorScheme = defaultSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            // Light schemes tint the normal background with the accent color
            if((colorScheme.equals(DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) && drawable != null) {
                // mutate gives this drawable its own state, so setColor does not recolor other
                // drawables loaded from the same resource that share its constant state.
                drawable.mutate();
                drawable.setColor(gn_accent_color);
            }
            // A StateListDrawable uses the first state set that matches, so selected and pressed
            // must be added before enabled; otherwise an enabled button that is pressed would
            // still match enabled first and show the normal background.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_selected}, ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_pressed, null));
            sld.addState(new int[]{android.R.attr.state_pressed}, ResourcesCompat.getDrawable(getResources(), R.drawable.login_button_background_pressed, null));
            sld.addState(new int[]{android.R.attr.state_enabled}, drawable);
            setBackground(sld);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
