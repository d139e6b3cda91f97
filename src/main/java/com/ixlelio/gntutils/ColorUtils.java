/*
 * Color helpers that work on packed ARGB ints, plus a drawable tint helper. lighter mixes each
 * channel toward white and darker scales it toward black, while the random variants draw a fresh
 * factor in [0, 1) on each call. getRandomColoredDrawable builds the lightened placeholders that
 * AppUtils shows while images load.
 */
package com.ixlelio.gntutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class ColorUtils {

    private static final String TAG = "c";

    public static int adjustAlpha(int color, float factor) {
        // Only alpha changes and is rounded: alpha 200 with factor 0.5 becomes 100.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int adjustAlpha(int color, double factor) {
        int alpha = (int)Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static Drawable getColorizedDrawable(Context context, int imageResourceId, int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, imageResourceId);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // uses of the same resource. colorId is applied directly as a color value.
            drawable = drawable.mutate();
            drawable.setColorFilter(colorId, PorterDuff.Mode.MULTIPLY);
        }
        return drawable;
    }

    public static int darker(int color, float lightness) {
        // Each channel is scaled and truncated while alpha is kept: red 200 at 0.5 becomes 100. A
        // factor of 0 gives black and 1 leaves the color unchanged.
        int red = (int) (Color.red(color) * lightness);
        int green = (int) (Color.green(color) * lightness);
        int blue = (int) (Color.blue(color) * lightness);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static int getRandomDarkerColor(int color) {
        Random random = new Random();
        float factor = random.nextFloat();
        return darker(color, factor);
    }

    public static int getRandomLighterColor(int color) {
        Random random = new Random();
        float factor = random.nextFloat();
        return lighter(color, factor);
    }

    public static int inverseColor(int color) {

        // Alpha is dropped, and Color.rgb makes the result fully opaque.
        return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    public static int lighter(int color, float lightness) {
        // The formula reduces to c*(1-l) + 255*l, a mix toward white: channel 100 at 0.5 gives
        // 177.5, which becomes 177.
        int red = (int) ((Color.red(color) * (1 - lightness) / 255 + lightness) * 255);
        int green = (int) ((Color.green(color) * (1 - lightness) / 255 + lightness) * 255);
        int blue = (int) ((Color.blue(color) * (1 - lightness) / 255 + lightness) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static String toHexColor(int color) {
        // The mask drops alpha and prints six uppercase hex digits: 0x80FF8800 gives "#FF8800".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static Drawable getRandomColoredDrawable(int _color) {
        Random rn = new Random();
        float value = rn.nextFloat();
        // Each call draws a new random factor, so repeated placeholders from one base color differ
        // in lightness.
        return new ColorDrawable(ColorUtils.lighter(_color, value));
    }

}
