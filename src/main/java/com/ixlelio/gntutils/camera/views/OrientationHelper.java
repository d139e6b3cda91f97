/*
 * Passes the orientation to OrientationUtils.getResolvedOrientation and returns its result.
 */
package com.ixlelio.gntutils.camera.views;

public class OrientationHelper {

    public static int getResolvedOrientation(int orientation) {
        return OrientationUtils.getResolvedOrientation(orientation);
    }
}
