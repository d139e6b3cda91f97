/*
 * Text view for secondary text that, outside the layout editor preview, reads a font type from its
 * XML attributes. It then applies that font, the theme's subtitle color and the theme's link color
 * through ThemeUtils.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ThemeUtils;

public class GNTSecondaryTextView extends AppCompatTextView {
    private static final String TAG = "GNTSecondaryTextView";
    /**
     * @param context get context
     */
    public GNTSecondaryTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            // No AttributeSet exists here, so updateUI receives null and has no XML value to read.
            updateUI(null);
        }
    }
    public GNTSecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI(attrs);
        }
    }

    public GNTSecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            updateUI(attrs);
        }
    }


    /**
     * Applies the font type, subtitle color and link color.
     *
     * @param attrs Attributes
     */
    private void updateUI(AttributeSet attrs) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GNTSecondaryTextView,
                0, 0);
        // The font type uses the same codes as GNTTextView and defaults to FONT_TYPE_REGULAR (1)
        // when the attribute is absent; the array is recycled right after, since the value is
        // already copied out.
        int mTypeface = a.getInt(R.styleable.GNTSecondaryTextView_textFontTypes, GNTTextView.FONT_TYPE_REGULAR);
        a.recycle();

        ThemeUtils.setFontType(this, mTypeface, attrs);
        ThemeUtils.setSubTitleTextColor(getContext(), this);
        setLinkTextColor(ThemeUtils.getLinkTextColor(getContext()));
    }
}
