/*
 * Provides a layout whose look is delegated entirely to ThemeUtils.setBottomGradient, applied once
 * at construction outside the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTBottomGradient extends RelativeLayout {
    private static final String TAG = "GNTBottomGradient";
    public GNTBottomGradient(Context context) {
        super(context);
        if( !isInEditMode() ) {
            updateUI();
        }

    }
    public GNTBottomGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode() ) {
            updateUI();
        }

    }
    public GNTBottomGradient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if( !isInEditMode() ) {
            updateUI();
        }
    }
    private void updateUI(){
        // Runs only from the constructors, so later setting changes are not picked up unless
        // ThemeUtils.setBottomGradient is called on this view again.
        ThemeUtils.setBottomGradient(this);
    }
}
