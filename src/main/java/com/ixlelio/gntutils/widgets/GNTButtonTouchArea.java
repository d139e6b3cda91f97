/*
 * Makes a RelativeLayout fill its parent in both directions, with equal left and right margins
 * taken from default_button_horizontal_margin. All three constructors apply this, except in the
 * layout editor.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.R;

public class GNTButtonTouchArea extends RelativeLayout {

    private static final String TAG = GNTButtonTouchArea.class.getSimpleName();

    public GNTButtonTouchArea(Context context) {
        super(context);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTButtonTouchArea(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTButtonTouchArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            updateUI();
        }
    }

    private void updateUI() {

        // These params are set during construction. When the view is inflated as a child, the
        // parent's addView applies its own params afterwards, so they hold mainly for views
        // created in code.
        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        int dimension = (int) getResources().getDimension(R.dimen.default_button_horizontal_margin);
        layoutParams.setMargins(dimension, 0, dimension, 0);

        setLayoutParams(layoutParams);

    }
}
