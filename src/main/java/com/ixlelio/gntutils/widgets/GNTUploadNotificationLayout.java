/*
 * Relative layout that paints its background in the accent color from the style settings and
 * consumes clicks so they do not pass to views behind it. Both are set up once at construction,
 * outside the layout editor preview.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.DefaultSettings;

public class GNTUploadNotificationLayout extends RelativeLayout {


    /**
     * @param context get context
     */
    public GNTUploadNotificationLayout(Context context) {
        super(context);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTUploadNotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTUploadNotificationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * Sets the accent color as background.
     */
    private void updateUI() {
        try {
            DefaultSettings instance = DefaultSettings.getInstance();
            if(instance != null){
                DefaultSettings.AppColors colors = instance.getSettings().getStyle().getColors();
                int accent = colors.getAccent_color();
                setBackground(new ColorDrawable(accent));
            }
        }catch(NullPointerException e){
            // A NullPointerException anywhere in the settings lookup leaves the default background
            // and is only logged; the click listener below is still installed.
            e.printStackTrace();
        }

        // Setting a listener also makes the layout clickable, which is what lets it take the
        // touch.
        setOnClickListener(v -> {
            // Empty listener so clicks are consumed here and do not reach the views below.
        });
        invalidate();
    }
}
