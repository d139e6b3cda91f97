package com.ixlelio.gntutils.widgets;

import android.content.Context;

/**
 * The toolbar icons of DrawableFactory, under the name some screens use.
 */
public class WSDrawable extends DrawableFactory {

    public WSDrawable(Context context) {
        super(context);
    }
}
