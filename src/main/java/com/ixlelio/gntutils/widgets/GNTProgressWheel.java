/*
 * A ProgressWheel whose color is set once at construction by ThemeUtils.setProgressWheelColor,
 * except in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlelio.gntutils.ThemeUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class GNTProgressWheel extends ProgressWheel {
    private static final String TAG = "GNTProgressWheel";

    public GNTProgressWheel(Context context) {
        super(context);
        // isInEditMode is true inside layout previews, so the theme lookup only runs in a real
        // app.
        if(!isInEditMode()){
            updateUI(null);
        }
    }

    public GNTProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()){
            updateUI(attrs);
        }
    }

    private void updateUI(AttributeSet attrs) {
        ThemeUtils.setProgressWheelColor(getContext(), this);
    }
}
