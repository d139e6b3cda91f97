/*
 * An AppCompatImageView that holds a Picasso Target. Picasso keeps only a weak reference to a
 * Target, so storing it in mTarget keeps it reachable for as long as the view is.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Target;

public class GNTImageViewWithTarget extends AppCompatImageView {

    private Target mTarget;

    public GNTImageViewWithTarget(Context context) {
        super(context);
    }

    public GNTImageViewWithTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTImageViewWithTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Target getTarget() {
        return mTarget;
    }

    /**
     * Setting a new target drops this view's reference to the previous one, and null clears it.
     */
    public void setTarget(Target target) {
        mTarget = target;
    }
}
