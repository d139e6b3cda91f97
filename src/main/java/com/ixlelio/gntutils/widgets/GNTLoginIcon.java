/*
 * An image view that shows the login menu icon tinted from the DefaultSettings theme. Each
 * constructor sets it up outside the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;

public class GNTLoginIcon extends AppCompatImageView {

    private static final String TAG = GNTLoginIcon.class.getCanonicalName();

    public GNTLoginIcon(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTLoginIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTLoginIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * The singleton chain is used without null checks, so DefaultSettings must hold its settings,
     * style and colours before the icon is built, or construction fails with a
     * NullPointerException.
     */
    public void updateUI() {
        DefaultSettings defaultSettings = DefaultSettings.getInstance();
        DefaultSettings.ColorScheme scheme = defaultSettings.getSettings().getStyle().getAppearance().getColor_scheme();
        DefaultSettings.AppColors colors = defaultSettings.getSettings().getStyle().getColors();

        // The tint defaults to the text/icon colour, which schemes other than LIGHT and WHITE
        // keep. LIGHT switches to the dark primary colour and WHITE to the primary text colour.
        int iconColor = colors.getText_icons_color();
        if (scheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
            iconColor = colors.getDark_primary_color();
        } else if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
            iconColor = colors.getPrimary_text_color();
        }

        // The drawable is tinted with DrawableCompat and then set as the image. If the resource
        // gives null, the current image is left unchanged.
        Drawable iconLogin = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_menu_login, null);
        if (iconLogin != null) {
            DrawableCompat.setTint(iconLogin, iconColor);
            setImageDrawable(iconLogin);
        }
    }
}
