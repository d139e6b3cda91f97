/*
 * A text view that, when not in the layout editor, styles itself once at construction. It reads a
 * font type from its XML attributes, then passes the view to ThemeUtils for the font and title
 * text color, and sets the link color from ThemeUtils.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.R;

public class GNTPrimaryTextView extends AppCompatTextView {
    private static final String TAG = "GNTPrimaryTextView";

    public GNTPrimaryTextView(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI(null);
        }
    }

    public GNTPrimaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(attrs);
        }
    }

    public GNTPrimaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI(attrs);
        }
    }

    private void updateUI(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GNTPrimaryTextView, 0, 0);
        // When the attribute is absent, or attrs is null as in the one-argument constructor, the
        // font type falls back to GNTTextView.FONT_TYPE_REGULAR.
        int fontType = a.getInt(R.styleable.GNTPrimaryTextView_textFontTypes, GNTTextView.FONT_TYPE_REGULAR);
        a.recycle();
        ThemeUtils.setFontType(this, fontType, attrs);
        ThemeUtils.setTitleTextColor(getContext(), this);
        setLinkTextColor(ThemeUtils.getLinkTextColor(getContext()));
    }
}
