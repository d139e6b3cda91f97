/*
 * A LinearLayout that takes the navigation background colour from
 * ThemeUtils.setNavigationBackgroundColor in every constructor, skipped in the layout editor.
 * Unlike the other background helpers used here, this call takes only the view and no context.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTNavigationFooter extends LinearLayout {

    private static final String TAG = "GNTNavigationFooter";

    public GNTNavigationFooter(Context context) {
        super(context);

        if (!isInEditMode()) {
            ThemeUtils.setNavigationBackgroundColor(this);
        }
    }

    public GNTNavigationFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            ThemeUtils.setNavigationBackgroundColor(this);
        }
    }

    public GNTNavigationFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            ThemeUtils.setNavigationBackgroundColor(this);
        }
    }
}
