package com.ixlelio.gntutils.widgets;

import android.content.Context;

/**
 * The toolbar icons of DrawableFactory, under the name some screens use.
 */
public class LayerDrawableHelper extends DrawableFactory {

    public LayerDrawableHelper(Context context) {
        super(context);
    }
}
