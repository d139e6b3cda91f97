/*
 * Makes a ConstraintLayout take its background colour from ThemeUtils.setBackgroundColor once at
 * construction, except in the layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTConstraintLayout extends ConstraintLayout {

    private static final String TAG = GNTConstraintLayout.class.getSimpleName();

    public GNTConstraintLayout(Context context) {
        super(context);

        if(!isInEditMode()){
            updateUI();
        }
    }

    public GNTConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()){
            updateUI();
        }
    }

    public GNTConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(!isInEditMode()){
            updateUI();
        }
    }

    /**
     * Runs only at construction, so a later theme change needs an explicit call for the view to
     * pick it up.
     */
    private void updateUI(){
        ThemeUtils.setBackgroundColor(getContext(), this);
    }
}
