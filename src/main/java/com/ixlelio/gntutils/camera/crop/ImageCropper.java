package com.ixlelio.gntutils.camera.crop;

import android.app.Activity;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Starts the cropper for a square picture. Its result comes back to the activity's onActivityResult
 * under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE (203).
 */
public class ImageCropper {

    public static void cropSquareImage(Activity activity) {
        CropImage.activity().setAspectRatio(1, 1).start(activity);
    }

    /* Also scales the square to size x size pixels */
    public static void cropSquareImage(Activity activity, int size) {
        CropImage.activity().setAspectRatio(1, 1).setRequestedSize(size, size).start(activity);
    }
}
