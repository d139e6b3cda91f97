/*
 * Gives a DrawerLayout a themed background colour and wraps touch interception.
 * IllegalArgumentException and ArrayIndexOutOfBoundsException thrown by the superclass are turned
 * into a plain "do not intercept" result instead of a crash.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlelio.gntutils.ThemeUtils;

public class GNTDrawerLayout extends DrawerLayout {

    private static final String TAG = GNTDrawerLayout.class.getSimpleName();

    public GNTDrawerLayout(Context context) {
        super(context);

        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }

    public GNTDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }

    public GNTDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            ThemeUtils.setBackgroundColor(getContext(), this);
        }
    }

    /**
     * Returning false means the drawer does not take the gesture, so the event goes on to its
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // This exception is printed, and the method then falls through to return false; the
            // index exception returns false without printing anything.
            ex.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }

        return false;
    }

}
