package com.ixlelio.gntutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Resizes icons and bitmaps.
 */
public class ImageUtils {

    private ImageUtils() {
        // No instance.
    }

    /**
     * Draws the drawable resource into a bitmap of widthDp by heightDp, converted with the
     * context's density (24 dp at density 3 gives 72 px), so that bitmap and vector icons come out
     * the same size. A resource that cannot be loaded throws Resources.NotFoundException.
     */
    public static Drawable resize(Context context, int resourceId, int widthDp, int heightDp) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resourceId, context.getTheme());
        if (drawable == null) {
            throw new android.content.res.Resources.NotFoundException("Drawable " + resourceId);
        }
        int width = Math.max(1, AppUtils.convertToDPI(context, widthDp));
        int height = Math.max(1, AppUtils.convertToDPI(context, heightDp));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Scales the bitmap to width by height pixels, filtered. The source bitmap stays as it is.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
