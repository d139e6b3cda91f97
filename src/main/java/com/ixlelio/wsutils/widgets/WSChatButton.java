/*
 * Circular image view that, outside the layout-editor preview, replaces its background with a
 * two-state drawable colored from the DefaultSettings style. setBackground loads a normal and a
 * pressed layer-list resource, swaps in their icons and background colors, and combines them in a
 * StateListDrawable.
 */
package com.ixlelio.wsutils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.AppUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ixlelio.wsutils.R;

public class WSChatButton extends CircleImageView {
    private static final String TAG = WSChatButton.class.getName();

    public WSChatButton(Context context) {
        super(context);
        // Theming is skipped in the layout-editor preview, so the preview shows the view without
        // this background.
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public WSChatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public WSChatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {
        setBackground();
    }

    /**
     * This no-argument overload sits beside View.setBackground(Drawable) and can be called again
     * to rebuild from the current color settings. The casts require both resources to be
     * layer-lists whose background layer is a GradientDrawable.
     */
    public void setBackground() {
        DefaultSettings settings = DefaultSettings.getInstance();
        DefaultSettings.AppColors appColors = settings.getSettings().getStyle().getColors();
        DefaultSettings.ColorScheme colorScheme = settings.getSettings().getStyle().getAppearance()
                .getColor_scheme();

        LayerDrawable d = (LayerDrawable) ContextCompat.getDrawable(getContext(),
                R.drawable.round_chat_button);

        // If the normal drawable cannot be loaded, the current background is left unchanged.
        if (d != null) {
            GradientDrawable background = (GradientDrawable) d.findDrawableByLayerId(
                    R.id.background);

            Drawable icon = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_icon_add, null);
            // The normal state puts the add icon over the accent color.
            background.setColor(appColors.getAccent_color());
            d.setDrawableByLayerId(R.id.icon, icon);
            d.setDrawableByLayerId(R.id.background, background);

            StateListDrawable listDrawable = new StateListDrawable();

            LayerDrawable pressed = (LayerDrawable) ContextCompat.getDrawable(getContext(),
                    R.drawable.round_chat_button_pressed);

            Drawable iconPressed = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_icon_add_pressed, null);

            if (pressed != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) pressed.findDrawableByLayerId(
                        R.id.background);

                if (gradientDrawable != null && iconPressed != null) {
                    // White and light schemes keep the pressed background color as defined and
                    // tint the icon with the dark primary color. Other schemes use the accent
                    // color with its alpha scaled by 0.5 and tint the icon with the divider color.
                    if (colorScheme.equals(DefaultSettings.ColorScheme.WHITE) ||
                            colorScheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        // The width is 0.0f times the screen density, which is 0 for any density.
                        gradientDrawable.setStroke((int) (0.0f * AppUtils.getScreenDensity(getResources())),
                                appColors.getDark_primary_color());
                        DrawableCompat.setTint(iconPressed, appColors.getDark_primary_color());
                    } else {
                        int color = ColorUtils.adjustAlpha(appColors.getAccent_color(), 0.5f);
                        gradientDrawable.setColor(color);
                        gradientDrawable.setStroke((int) (0.0f * AppUtils.getScreenDensity(getResources())),
                                appColors.getDivider_color());
                        DrawableCompat.setTint(iconPressed, appColors.getDivider_color());
                    }
                }

                pressed.setDrawableByLayerId(R.id.icon, iconPressed);
                pressed.setDrawableByLayerId(R.id.background, gradientDrawable);
            }

            // A StateListDrawable uses the first entry that matches, so selected or pressed show
            // the pressed drawable before the enabled entry applies.
            listDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            listDrawable.addState(new int[]{android.R.attr.state_enabled}, d);

            setBackground(listDrawable);
        }
    }
}
