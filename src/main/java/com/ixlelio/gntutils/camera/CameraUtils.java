/*
 * Static helpers for camera orientation arithmetic, flash availability and the display rotation in
 * degrees; they share no state.
 */
package com.ixlelio.gntutils.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Surface;
import android.view.WindowManager;

public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * Non-mirrored: (camera − display + 360) % 360, so camera 90 with display 270 gives 180.
     * Mirrored adds the two instead, so 270 + 180 = 450 gives 90, and softMirrored then reflects
     * that to (360 − 90) % 360 = 270.
     */
    public static int getRelativeImageOrientation(int displayOrientation, int cameraOrientation, boolean mirrored, boolean softMirrored) {

        int result;
        if (mirrored) {
            result = (cameraOrientation + displayOrientation) % 360;
            if (softMirrored) {
                result = (360 - result) % 360;
            }
        } else {
            result = (cameraOrientation - displayOrientation + 360) % 360;
        }

        return result;

    }

    public static boolean isFlashLightAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Maps the display's Surface rotation constant to degrees; with no WindowManager, or for an
     * unknown value, it returns 0.
     */
    public static int getDisplayRotation(Context context) {
        int displayRotation;
        int rotation = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                displayRotation = 0;
                break;

            case Surface.ROTATION_90:
                displayRotation = 90;
                break;

            case Surface.ROTATION_180:
                displayRotation = 180;
                break;

            case Surface.ROTATION_270:
                displayRotation = 270;
                break;

            default:
                displayRotation = 0;
                break;
        }
        return displayRotation;
    }

    // Facing 0 switches to 1, every other value to 0
    public static int changeCamera(int facing) {
        return facing == 0 ? 1 : 0;
    }
}
