/*
 * A LinearLayout that serves as a Facebook-styled login button and builds its own state-dependent
 * background when it is constructed. updateUI resolves two color resources and passes them with
 * two drawable resources to getColoredGradientDrawable, which recolors each drawable. A
 * StateListDrawable then shows the pressed drawable for selected or pressed and the normal
 * drawable for enabled. Each constructor skips this work in edit mode.
 */
package com.ixlelio.wsutils.login.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.wsutils.R;

public class WSFacebookLoginButton extends LinearLayout {

    private static final String TAG = WSFacebookLoginButton.class.getName();

    public WSFacebookLoginButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public WSFacebookLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public WSFacebookLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * colorId goes straight to setColor, so it must be a resolved color value like those updateUI
     * passes, not a resource id. The return value is never null: a failed cast or a missing
     * resource yields a blank GradientDrawable, so addState always receives a drawable.
     */
    private GradientDrawable getColoredGradientDrawable(int drawableId, int colorId) {
        GradientDrawable drawable = null;
        try {
            drawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), drawableId, null);
            if(drawable != null) {
                // Without mutate, setColor would also change any other drawable sharing this
                // resource's constant state.
                drawable.mutate();
                drawable.setColor(colorId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable != null ? drawable : new GradientDrawable();
    }

    private void updateUI() {
        try {
            int backgroundFacebookNormal = R.drawable.login_button_facebook_normal;
            int backgroundFacebookPressed = R.drawable.login_button_facebook_pressed;
            // getColor turns the resource ids into actual color values before they reach the
            // helper.
            int colorFacebook = getResources().getColor(R.color.com_facebook_blue);
            int colorFacebookPressed = getResources().getColor(R.color.com_facebook_button_background_color_pressed);

            GradientDrawable gDBNormal = getColoredGradientDrawable(backgroundFacebookNormal, colorFacebook);
            GradientDrawable gDBPressed = getColoredGradientDrawable(backgroundFacebookPressed, colorFacebookPressed);

            // Order matters because the first matching state set wins; enabled is last so that
            // pressed and selected take precedence over it.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, gDBPressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gDBPressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, gDBNormal);
            setBackground(stateListDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
