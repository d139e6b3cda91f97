package com.ixlelio.gntutils.widgets;

import android.content.Context;

/**
 * The toolbar icons of DrawableFactory, under the name some screens use.
 */
public class LayerDrawableBuilder extends DrawableFactory {

    public LayerDrawableBuilder(Context context) {
        super(context);
    }
}
