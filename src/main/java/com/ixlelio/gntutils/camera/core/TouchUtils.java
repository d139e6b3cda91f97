/*
 * Measures two-finger gestures from the first two pointers of a MotionEvent: their midpoint, angle
 * and distance. Events with fewer than two pointers make getX(1) throw.
 */
package com.ixlelio.gntutils.camera.core;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchUtils {
    private final static String TAG = "e";

    public static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public static float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line from pointer 1 to pointer 0, between -180 and 180
        // degrees.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
