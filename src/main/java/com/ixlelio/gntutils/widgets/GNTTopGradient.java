/*
 * Relative layout that, once constructed outside the layout editor preview, has
 * ThemeUtils.setTopGradient applied to itself; its children are laid out as in any RelativeLayout.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.ThemeUtils;

/**
 * Layout showing the themed top gradient.
 */
public class GNTTopGradient extends RelativeLayout {

    /**
     * Tag
     */
    private static final String TAG = "GNTTopGradient";

    /**
     * @param context get context
     */
    public GNTTopGradient(Context context) {
        super(context);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTTopGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    public GNTTopGradient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI();
        }
    }

    /**
     * Applies the top gradient.
     */
    private void updateUI() {
       // Runs once per instance from the constructor; nothing else in the class reapplies the
       // gradient.
       ThemeUtils.setTopGradient(this);
    }
}
