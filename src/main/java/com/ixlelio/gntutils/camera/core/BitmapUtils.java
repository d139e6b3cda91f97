/*
 * Decodes, scales, crops, rotates and fades camera bitmaps so that captured pictures fit the
 * preview and display. The decoding methods build BitmapFactory options with ARGB_8888 and a
 * sample size, which is either given by the caller or derived from a GNTCameraView's picture and
 * measured sizes. The orientation methods work out the rotation through CameraUtils and pass it to
 * rotateBitmap in the camera package's BitmapUtils. Several transforming methods catch failures
 * from Bitmap creation and return null, so callers must check the result. Every method is static
 * and none keeps state.
 */
package com.ixlelio.gntutils.camera.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlelio.gntutils.camera.CameraUtils;
import com.ixlelio.gntutils.camera.views.GNTCameraView;

import java.io.File;

@SuppressWarnings("SameParameterValue")
public class BitmapUtils {
    private static final String TAG = "b";

    // Scales the image and crops it to a square of the scaled width
    @Nullable
    public static Bitmap adaptImageToView(Bitmap image, int imageSize, int previewSize) {
        // The crop is as tall as the scaled width, so it only fits when imageSize is at most
        // previewSize; with 400 and 300, createBitmap throws and null is returned.
        try {
            Bitmap scaledImageBitmap = Bitmap.createScaledBitmap(image, imageSize, previewSize, true);
            return Bitmap.createBitmap(scaledImageBitmap, 0, 0, scaledImageBitmap.getWidth(), scaledImageBitmap.getWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The square crop starts at (x, y) and reaches the right edge, so each side is imageSize - x.
     * If it runs past the bottom of the scaled image, createBitmap throws and null is returned.
     */
    @Nullable
    public static Bitmap adaptImageToView(Bitmap image, int x, int y, int imageSize, int previewSize) {
        try {
            Bitmap scaledImageBitmap = Bitmap.createScaledBitmap(image, imageSize, previewSize, true);
            // With imageSize 500, previewSize 800, x 100 and y 200, the crop is 400x400, covering
            // rows 200 to 599, which fits inside the 800 rows.
            return Bitmap.createBitmap(scaledImageBitmap, x, y, scaledImageBitmap.getWidth() - x, scaledImageBitmap.getWidth() - x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops the bottom of the picture so its aspect ratio matches the preview's, keeping the full
     * width. The height is scaled by pictureRatio/previewRatio: a 3:4 preview (0.75) and a 9:16
     * picture (0.5625) give 0.75, so a bitmap 1600 pixels tall becomes 1200 tall. When the ratio
     * exceeds 1 the crop would be taller than the bitmap, so the picture is returned unchanged, as
     * it is when null.
     */
    @Nullable
    public static Bitmap adaptPictureToPreview(Bitmap picture, int previewWidth, int previewHeight,
                                               int pictureWidth, int pictureHeight) {
        if (picture != null) {
            float previewAspectRatio = previewWidth / (float) previewHeight;
            float pictureAspectRatio = pictureWidth / (float) pictureHeight;

            float ratio = pictureAspectRatio/previewAspectRatio;

            if (previewAspectRatio != pictureAspectRatio) {
                int cropHeight = (int) (picture.getHeight() * ratio);
                if (cropHeight > 0 && cropHeight <= picture.getHeight())
                    picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), cropHeight);
            }
        }

        return picture;
    }

    @NonNull
    public static Bitmap adaptToDisplayOrientation(Bitmap image, int rotation) {
        // Passes the back-facing constant whatever camera produced the image.
        return com.ixlelio.gntutils.camera.BitmapUtils.rotateBitmap(image, rotation, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Nullable
    public static Bitmap getBitmapFromByteStream(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeByteArray returns null when the bytes are not a decodable image; a null array
        // throws here.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }

    @Nullable
    public static Bitmap getBitmapFromFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath);
    }

    @Nullable
    public static Bitmap getBitmapFromFile(String filePath, int inSampleSize ) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The decoder uses the nearest power of two at or below inSampleSize, so 3 behaves as 2
        // and values below 1 decode at full size; each dimension shrinks by that factor.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile( filePath, options );
    }

    @Nullable
    public static Bitmap getBitmapWithAlpha(Bitmap bitmap, int alpha) {
        if (bitmap != null) {
            // Draws the source onto a new ARGB_8888 bitmap of the same size, through a Paint whose
            // alpha (0 to 255) scales the opacity of what is drawn; the source bitmap is not
            // modified.
            Bitmap transparentBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transparentBitmap);
            Paint alphaPaint = new Paint();
            alphaPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, 0, 0, alphaPaint);
            return transparentBitmap;
        }

        return bitmap;
    }

    @Nullable
    public static Bitmap getCorrectedPictureOrientation(@Nullable Context context, Bitmap image, int cameraFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // cameraFacing is passed as the camera index, and the sensor orientation it reports feeds
        // the relative orientation below.
        Camera.getCameraInfo(cameraFacing, cameraInfo);

        // Without a Context the display is treated as unrotated (0).
        int rotation = 0;
        if(context != null)
            rotation = CameraUtils.getDisplayRotation(context);

        // Only a front-facing camera sets the twoFourRotation flag for
        // getRelativeImageOrientation.
        boolean twoFourRotation = CameraConstants.FACING_FRONT == cameraFacing;

        rotation = CameraUtils.getRelativeImageOrientation(rotation, cameraInfo.orientation, twoFourRotation, false);

        return com.ixlelio.gntutils.camera.BitmapUtils.rotateBitmap(image, rotation, cameraFacing);
    }

    public static Bitmap getDownSampledFile(String filePath, GNTCameraView view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds is cleared again before decoding, so a full bitmap is returned rather
        // than only its bounds.
        options.inJustDecodeBounds = true;
        // A null view leaves inSampleSize at its default and decodes at full resolution; otherwise
        // the sample size comes from comparing the view's picture size with its measured size.
        if(view != null)
            options.inSampleSize = com.ixlelio.gntutils.camera.BitmapUtils.calculateInSampleSize(view.getPictureSizeWidth(),
                    view.getPictureSizeHeight(), view.getMeasuredWidth(), view.getMeasuredHeight());
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap getDownSampledPicture( File file, int sampleSize ){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        return bitmap;
    }

    public static Bitmap getDownSampledPicture( byte[] data, int sampleSize ){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bitmap;

    }

    /**
     * Same sampling as getDownSampledFile, applied to encoded bytes held in memory.
     */
    public static Bitmap getDownSampledPicture(byte[] data, GNTCameraView view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if(view != null)
            options.inSampleSize = com.ixlelio.gntutils.camera.BitmapUtils.calculateInSampleSize(view.getPictureSizeWidth(),
                    view.getPictureSizeHeight(), view.getMeasuredWidth(), view.getMeasuredHeight());
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static boolean isFlashLightAvailable(Context context) {
        // A null Context yields false instead of throwing.
        return context != null && context.getPackageManager().hasSystemFeature
                (PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Nullable
    public static Bitmap rotateBitmap(Bitmap image, int rotation) {
        if (image != null) {
            try {
                // Filtering smooths the result; rotating a 640x480 bitmap by 90 gives a 480x640
                // one. A null image or a failed creation returns null.
                Matrix rotateTransform = new Matrix();
                rotateTransform.postRotate(rotation);
                return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotateTransform, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    public static Bitmap scaleBitmap(Bitmap image, int imageSize, int previewSize) {
        try {
            // Width and height are used as given without keeping the aspect ratio; non-positive
            // sizes throw and null is returned.
            return Bitmap.createScaledBitmap(image, imageSize, previewSize, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static Bitmap scaleBitmapToTargetSize(Bitmap image, int targetSize, int rotation, float aspectRatio) {
        if (image != null) {
            int imageWidth, imageHeight;

            // For 90 or 270 degrees targetSize fixes the width and aspectRatio multiplies the
            // height; otherwise the roles swap. targetSize 1000 and aspectRatio 1.5 give 1000x1500
            // at 90 and 1500x1000 at 0, with fractions truncated.
            if (rotation == CameraConstants.LANDSCAPE_90 || rotation == CameraConstants.LANDSCAPE_270) {
                imageWidth = targetSize;
                imageHeight = (int) (targetSize * aspectRatio);
            }
            else {
                imageWidth = (int) (targetSize * aspectRatio);
                imageHeight = targetSize;
            }

            try {
                return Bitmap.createScaledBitmap(image, imageWidth, imageHeight, true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
