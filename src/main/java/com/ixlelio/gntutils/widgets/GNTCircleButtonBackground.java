/*
 * Gives a RelativeLayout a circle background tinted with the accent colour from DefaultSettings.
 * Each constructor calls initUI, except in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.DefaultSettings;

public class GNTCircleButtonBackground extends RelativeLayout {

    private static final String TAG = GNTCircleButtonBackground.class.getName();

    public GNTCircleButtonBackground(Context context) {
        super(context);

        if (!isInEditMode()){
            initUI();
        }
    }

    public GNTCircleButtonBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()){
            initUI();
        }
    }

    public GNTCircleButtonBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()){
            initUI();
        }
    }

    /**
     * Sets a circle tinted with the accent color as background
     */
    private void initUI(){
        // Any failure, such as settings not being loaded yet, is printed, and the layout keeps
        // whatever background it had.
        try {
            final DefaultSettings defaultSettings = DefaultSettings.getInstance();
            final int accent_color = defaultSettings.getSettings().getStyle().getColors().getAccent_color();

            final Drawable circle = getResources().getDrawable(R.drawable.circle);

            // MULTIPLY multiplies each channel of the drawable by the accent: white areas take the
            // accent colour exactly, and black areas stay black.
            circle.setColorFilter(accent_color, PorterDuff.Mode.MULTIPLY);

            setBackground(circle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
