/*
 * An AppCompatImageView whose setBackgroundDrawable override passes the drawable to
 * ThemeUtils.setDrawableColor for theme recolouring.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTImageView extends AppCompatImageView {

    private static final String TAG = "GNTImageView";

    public GNTImageView(Context context) {
        super(context);
    }

    public GNTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Outside the layout editor this only recolours the given drawable. In the editor the call
     * does nothing.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (!isInEditMode()) {
            ThemeUtils.setDrawableColor(getContext(), background);
        }
    }
}
