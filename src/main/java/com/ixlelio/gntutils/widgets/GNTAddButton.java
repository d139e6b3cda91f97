/*
 * Draws a circular add button whose background switches between a normal and a pressed layered
 * drawable, both recoloured from the app-wide DefaultSettings colours and colour scheme. Each
 * constructor calls updateUI, which calls setBackground(), unless the view is being shown in the
 * layout editor. That method loads the round_add_button layers and retints the background shape
 * and the icon. It then does the same for the pressed resource and installs both in a
 * StateListDrawable on the view.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import de.hdodenhof.circleimageview.CircleImageView;

public class GNTAddButton extends CircleImageView {
    private static final String TAG = GNTAddButton.class.getName();
    public GNTAddButton(Context context) {
        super(context);
        // Styling is skipped in the layout editor preview, so the preview shows the view without
        // these backgrounds.
        if (!isInEditMode()) {
            this.updateUI();
        }
    }
    public GNTAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.updateUI();
        }
    }
    public GNTAddButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            this.updateUI();
        }
    }
    private void updateUI() {
        setBackground();
    }
    /**
     * Public and argument-free, so it can be called again to rebuild the background from the
     * current settings. The one-argument call at the end is the framework
     * View.setBackground(Drawable), not a recursive call.
     */
    public void setBackground(){
        final DefaultSettings instance = DefaultSettings.getInstance();
        DefaultSettings.AppColors colors = instance.getSettings().getStyle().getColors();
        DefaultSettings.ColorScheme color_scheme = instance.getSettings().getStyle().getAppearance().getColor_scheme();
        // The resource must be a layer-list, because the cast fails otherwise. If the lookup
        // returns null, no background is set at all.
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.round_add_button);
        if(layerDrawable != null) {
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
            Drawable icon_add = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_add,null);
            if(gradientDrawable!= null && icon_add != null) {
                // Only the WHITE and LIGHT schemes recolour the normal layers; every other scheme
                // keeps the resource's own stroke, fill and icon colours.
                if (color_scheme.equals(DefaultSettings.ColorScheme.WHITE) || color_scheme.equals(DefaultSettings.ColorScheme.LIGHT) ) {
                    // Stroke is 6 dp scaled by screen density and truncated, e.g. density 2.0
                    // gives (int) 12.0 = 12 px.
                    gradientDrawable.setStroke((int) (6.0f * AppUtils.getScreenDensity(getResources())), colors.getPrimary_color());
                    int c = ColorUtils.adjustAlpha(colors.getPrimary_color(),0.1f);
                    // Both gradient stops get the same faded primary colour, so the fill is flat
                    // rather than a gradient.
                    gradientDrawable.setColors(new int[] { c, c });
                    DrawableCompat.setTint(icon_add, colors.getPrimary_color());
                }
            }
            // Layers are written back by id whether or not they were recoloured.
            layerDrawable.setDrawableByLayerId(R.id.icon,icon_add);
            layerDrawable.setDrawableByLayerId(R.id.background,gradientDrawable);
            StateListDrawable statesIncoming = new StateListDrawable();
            LayerDrawable layerDrawable_pressed = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.round_add_button_pressed);
            Drawable icon_add_pressed = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_add_pressed,null);
            if(layerDrawable_pressed !=null) {
                gradientDrawable = (GradientDrawable) layerDrawable_pressed.findDrawableByLayerId(R.id.background);
                if(gradientDrawable != null && icon_add_pressed!= null) {
                    // Pressed state uses the dark primary colour in light schemes and the divider
                    // colour otherwise. Unlike the normal layer, the pressed fill is never
                    // changed.
                    if (color_scheme.equals(DefaultSettings.ColorScheme.WHITE) || color_scheme.equals(DefaultSettings.ColorScheme.LIGHT) ) {
                        gradientDrawable.setStroke((int) (6.0f * AppUtils.getScreenDensity(getResources())), colors.getDark_primary_color());
                        DrawableCompat.setTint(icon_add_pressed, colors.getDark_primary_color());
                    } else {
                        gradientDrawable.setStroke((int) (6.0f * AppUtils.getScreenDensity(getResources())), colors.getDivider_color());
                        DrawableCompat.setTint(icon_add_pressed, colors.getDivider_color());
                    }
                }
                layerDrawable_pressed.setDrawableByLayerId(R.id.icon,icon_add_pressed);
                layerDrawable_pressed.setDrawableByLayerId(R.id.background,gradientDrawable);
            }
            // StateListDrawable uses the first state that matches in insertion order, so selected
            // and pressed win over enabled. A disabled, unpressed view matches none of these
            // states.
            statesIncoming.addState(new int[]{android.R.attr.state_selected}, layerDrawable_pressed);
            statesIncoming.addState(new int[]{android.R.attr.state_pressed}, layerDrawable_pressed);
            statesIncoming.addState(new int[]{android.R.attr.state_enabled}   , layerDrawable);
            setBackground(statesIncoming);
        }
    }
}
