/*
 * Renders a span of text in a given Typeface object rather than a font family looked up by name.
 * Each time the text is drawn or measured, it swaps the paint's typeface for the stored one. If
 * the paint's previous style had bold or italic and the new typeface lacks it, that style is
 * faked.
 */
package com.ixlelio.gntutils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface mTypeFace;

    /**
     * Constructor
     *
     * @param family
     * @param type
     */
    CustomTypefaceSpan(String family, Typeface type) {
        // The family string only feeds the TypefaceSpan base. Drawing and measuring use the stored
        // Typeface instead, through the two overrides below.
        super(family);
        mTypeFace = type;
    }

    /**
     * Sets the typeface, faking bold or italic where the old style had it but the new typeface lacks it.
     */
    private static void applyTypeFace(Paint paint, Typeface type) {
        int oldStyle;

        Typeface old = paint.getTypeface();

        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the style bits the old typeface had and the new one lacks. Example: old
        // BOLD_ITALIC (3) with new NORMAL (0) gives 3, so both are faked; old BOLD (1) with new
        // BOLD (1) gives 0, so nothing is faked.
        int fake = oldStyle & ~type.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants the glyphs to the right, standing in for italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(type);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeFace(ds, mTypeFace);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeFace(paint, mTypeFace);
    }
}
