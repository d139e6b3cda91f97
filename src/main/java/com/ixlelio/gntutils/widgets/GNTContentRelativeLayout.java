/*
 * Paints a RelativeLayout's background through ThemeUtils.setContentBackground once during
 * construction, except in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.ThemeUtils;

/**
 * RelativeLayout that uses the content background of the current theme
 */
public class GNTContentRelativeLayout extends RelativeLayout {

    private static final String TAG = GNTContentRelativeLayout.class.getSimpleName();

    public GNTContentRelativeLayout(Context context) {
        super(context);

        if(!isInEditMode()){
            updateUI();
        }
    }

    public GNTContentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()){
            updateUI();
        }
    }

    public GNTContentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(!isInEditMode()){
            updateUI();
        }
    }

    /**
     * Applied once; the layout does not follow later theme changes unless this is run again.
     */
    private void updateUI(){
        ThemeUtils.setContentBackground(getContext(), this);
    }

}
