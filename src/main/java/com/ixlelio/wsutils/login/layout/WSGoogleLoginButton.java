/*
 * A LinearLayout that serves as a Google-styled login button and builds its own state-dependent
 * background when it is constructed. Each of two drawable resources is loaded, mutated and filled
 * with a resolved color by getColoredGradientDrawable. The two results go into a
 * StateListDrawable: the pressed variant for selected or pressed, the normal variant for enabled.
 * Outside edit mode, every constructor runs updateUI.
 */
package com.ixlelio.wsutils.login.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.wsutils.R;

public class WSGoogleLoginButton extends LinearLayout {

    private static final String TAG = WSGoogleLoginButton.class.getName();

    public WSGoogleLoginButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public WSGoogleLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public WSGoogleLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * Loads the drawable and gives it its own state before setColor, so other users of the same
     * resource keep their color. The color argument must already be a color value. When the
     * resource is not a GradientDrawable or cannot be loaded, a new empty GradientDrawable is
     * returned instead of null.
     */
    private GradientDrawable getColoredGradientDrawable(int drawableId, int colorId) {
        GradientDrawable drawable = null;
        try {
            drawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), drawableId, null);
            if(drawable != null) {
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
            int backgroundGoogleNormal = R.drawable.login_button_google_normal;
            int backgroundGooglePressed = R.drawable.login_button_google_pressed;

            // These resolved values, not the resource ids, are what setColor needs in the helper.
            int colorGoogle = getResources().getColor(R.color.GooglePlusBlueDark);
            int colorGooglePressed = getResources().getColor(R.color.GooglePlusBlueDarkPressed);

            GradientDrawable gDBNormal = getColoredGradientDrawable(backgroundGoogleNormal, colorGoogle);
            GradientDrawable gDBPressed = getColoredGradientDrawable(backgroundGooglePressed, colorGooglePressed);

            // The first matching state set wins, so selected and pressed come before enabled; with
            // enabled first, a pressed button would keep the normal look.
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
