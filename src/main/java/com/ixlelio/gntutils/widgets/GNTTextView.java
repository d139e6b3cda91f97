/*
 * Themed text view that reads two integer codes from its XML attributes, a text type and a font
 * type, and passes them to ThemeUtils to set the typeface and the text color, then sets the link
 * color from the theme. Constructors run this only outside the layout editor preview. updateUI is
 * public, so the same styling can be applied again later.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ThemeUtils;

/**
 * Display TextView Class
 */
public class GNTTextView extends AppCompatTextView {

    /**
     * Constants
     */
    public static final int FONT_TYPE_SYSTEM = 0;
    /**
     * Font type codes stored in the textFontTypes attribute and passed to ThemeUtils.setFontType,
     * also by GNTSecondaryTextView; FONT_TYPE_REGULAR is the default when the attribute is absent.
     */
    public static final int FONT_TYPE_REGULAR = 1;
    public static final int FONT_TYPE_BOLD = 2;
    /**
     * Text type codes read from the textTypes attribute and passed to ThemeUtils.setTextColor;
     * TYPE_DEFAULT (-1) is what an unset attribute yields.
     */
    public static final int TYPE_PRIMARY_TEXT = 0;
    public static final int TYPE_SECONDARY_TEXT = 1;
    public static final int TYPE_TEXT_AND_ICON = 2;
    public static final int TYPE_PRIMARY_COLOR = 3;
    public static final int TYPE_PRIMARY_LIGHT_COLOR = 4;
    public static final int TYPE_PRIMARY_DARK_COLOR = 5;
    public static final int TYPE_WHITE = 6;
    public static final int TYPE_BLACK = 7;
    public static final int TYPE_AD_PRIMARY_TEXT_COLOR = 8;
    public static final int TYPE_AD_SECONDARY_TEXT_COLOR = 9;
    public static final int TYPE_DEFAULT = -1;

    /**
     * Tag
     */
    private static final String TAG = "GNTTextView";

    /**
     * @param context get context
     */
    public GNTTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            updateUI(0,null);
        }
    }
    /**
     * @param context get context
     * @param attrs Attributes
     */
    public GNTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            updateUI(0,attrs);
        }
    }
    /**
     * @param context get context
     * @param attrs Attributes
     * @param defStyle Style
     */
    public GNTTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            updateUI(defStyle,attrs);
        }
    }

    /**
     * Updates Ui
     *
     * @param defStyle Style
     * @param attrs Attributes
     */
    public void updateUI(int defStyle, AttributeSet attrs) {
        int mType;
        int mTypeface;

        // Retrieve the styled attributes from the XML declaration
        TypedArray a = this.getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GNTTextView,
                0, 0);

        // Read the text type and the font type
        mType = a.getInt(R.styleable.GNTTextView_textTypes, TYPE_DEFAULT);
        mTypeface = a.getInt(R.styleable.GNTTextView_textFontTypes, FONT_TYPE_REGULAR);
        // Recycled as soon as both ints are copied out; the TypedArray must not be read after
        // this.
        a.recycle();

        ThemeUtils.setFontType(this,mTypeface, attrs);
        ThemeUtils.setTextColor(this,mType);
        setLinkTextColor(ThemeUtils.getLinkTextColor(getContext()));
    }
}
