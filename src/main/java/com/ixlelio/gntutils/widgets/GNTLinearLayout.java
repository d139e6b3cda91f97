/*
 * A LinearLayout that takes the theme background colour from ThemeUtils.setBackgroundColor in each
 * of its three constructors. The call is skipped in the layout editor, where the view keeps the
 * background its XML gives it.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTLinearLayout extends LinearLayout {

    private static final String TAG = "GNTLinearLayout";

    public GNTLinearLayout(Context context) {
        super(context);

        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }

    public GNTLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }

    public GNTLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }
}
