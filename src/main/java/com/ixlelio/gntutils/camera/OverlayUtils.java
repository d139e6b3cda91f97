/*
 * Forwards both bitmaps, the sticker matrix and the scale factor unchanged to BitmapUtils.overlay
 * and returns its result.
 */
package com.ixlelio.gntutils.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class OverlayUtils {

    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, Matrix stickerMatrix, float scaleFactor) {
        return BitmapUtils.overlay(bmp1, bmp2, stickerMatrix, scaleFactor);
    }
}
