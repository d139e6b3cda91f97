package com.ixlelio.gntutils.camera.views;

/**
 * Turns the device orientation that GNTCameraView reports into the rotation that keeps a view
 * upright on screen.
 */
public class OrientationUtils {

    /**
     * The view turns against the device, by the shorter way: 90 gives -90, 270 gives 90 and 180
     * gives 180. Anything else gives 0.
     */
    public static int getResolvedOrientation(int orientation) {
        switch (orientation) {
            case 90:
                return -90;
            case 180:
                return 180;
            case 270:
                return 90;
            default:
                return 0;
        }
    }
}
