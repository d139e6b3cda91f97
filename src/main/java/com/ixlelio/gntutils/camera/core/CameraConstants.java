/*
 * Shared camera codes: facing values taken from Camera.CameraInfo, flash modes 0 to 4, landscape
 * rotations in degrees and the default 4:3 aspect ratio.
 */
package com.ixlelio.gntutils.camera.core;

import android.hardware.Camera;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface CameraConstants {
    int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;

    int LANDSCAPE_90 = 90;
    int LANDSCAPE_270 = 270;

    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);
}
