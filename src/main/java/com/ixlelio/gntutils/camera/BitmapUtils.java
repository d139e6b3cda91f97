/*
 * Bitmap helpers for drawing one image over another, scaling drawables to dp sizes, and rotating
 * or flipping bitmaps. The methods are independent static functions with no shared state. The
 * overlay and rotation methods print and swallow any exception and return null instead.
 */
package com.ixlelio.gntutils.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import com.ixlelio.gntutils.AppUtils;

public final class BitmapUtils {

    /**
     * Returns a new bitmap with the size and config of bmp1. bmp1 is drawn first and bmp2 on top
     * of it at the origin, unscaled, so any part of bmp2 beyond bmp1's bounds is cut off.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        try {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            canvas.drawBitmap(bmp2, new Matrix(), null);
            return bmOverlay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws bmp1 as the background with an identity matrix and bmp2 on top, placed by
     * stickerMatrix. The result is a new ARGB_8888 bitmap sized like bmp1, so transparency is kept
     * whatever bmp1's config is.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, Matrix stickerMatrix, float scaleFactor) {
        try {
            Matrix transformMatrix = new Matrix();

            RectF rectF1 = new RectF();
            rectF1.set(0, 0, bmp1.getWidth(), bmp1.getHeight());
            transformMatrix.mapRect(rectF1);

            float ratio = (float) bmp2.getHeight() / bmp2.getWidth();
            float width;
            float height;
            width = bmp1.getWidth();
            height = bmp1.getHeight();

            if (bmp2.getHeight() < bmp2.getWidth()) {
                width = bmp1.getWidth() * scaleFactor;
            } else {
                height = bmp1.getHeight() * scaleFactor;
                width = (bmp1.getHeight() / scaleFactor) / ratio;
            }

            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            RectF rectF2 = new RectF();
            rectF2.set(0, 0, (int) width, (int) height);

            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, transformMatrix, null);
            canvas.drawBitmap(bmp2, stickerMatrix, null);
            return bmOverlay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * From Lollipop on, vector drawables are returned untouched. Any other drawable must be a
     * BitmapDrawable, which is scaled to a 24 dp square without filtering.
     */
    public static Drawable resize(Resources resources, Drawable image) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && image instanceof VectorDrawable) {
            return image;
        } else {
            Bitmap b = ((BitmapDrawable) image).getBitmap();
            int size = AppUtils.convertDpToPixel(24);
            Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, false);
            return new BitmapDrawable(resources, bitmapResized);
        }
    }

    public static Drawable resize(Resources resources, Drawable image, int widthDp, int heightDp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && image instanceof VectorDrawable) {
            return image;
        } else {
            // dps[] to pixels
            float density = resources.getDisplayMetrics().density;
            // Example: at density 2.0, a request of 24 by 32 dp gives a 48 by 64 pixel bitmap; the
            // int cast drops fractional pixels.
            int widthPix = (int) (widthDp * density);
            int heightPix = (int) (heightDp * density);

            Bitmap b = ((BitmapDrawable) image).getBitmap();
            Bitmap bitmapResized = Bitmap.createScaledBitmap(b, widthPix, heightPix, false);
            return new BitmapDrawable(resources, bitmapResized);
        }
    }

    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        return 2;
    }

    /**
     * Type 0 only rotates, and type 1 flips vertically and then rotates. Any other type leaves the
     * matrix as identity, so the result is an unchanged copy. For angles that are not multiples of
     * 90, the output bounds grow to fit the rotated image.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateByAngle, int type) {
        Bitmap rotatedBitmap = null;

        try {
            Matrix matrix = new Matrix();
            switch (type) {
                case 0:
                    matrix.postRotate(rotateByAngle);
                    break;
                case 1:
                    // preScale puts the flip before the rotation that postRotate adds.
                    matrix.preScale(1.0f, -1.0f);
                    matrix.postRotate(rotateByAngle);
                    break;
                default:
                    break;
            }
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }
}
