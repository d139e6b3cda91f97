package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;

/**
 * Builds the toolbar icons that stand on a transparent app bar over images: the icon in white on
 * a dark, half transparent circle, so it can be seen on any picture.
 */
public class DrawableFactory {
    private static final String TAG = DrawableFactory.class.getName();

    /**
     * Circle of 36 dp; the icon keeps 6 dp from its edge, so a 24 dp icon fills the rest.
     */
    private static final int CIRCLE_SIZE_DP = 36;
    private static final int ICON_INSET_DP = 6;

    private final Context mContext;

    public DrawableFactory(Context context) {
        mContext = context;
    }

    /**
     * The circle with the drawable resource on it. A resource that cannot be loaded throws
     * Resources.NotFoundException.
     */
    public Drawable getLayerDrawable(int resourceId) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ColorUtils.adjustAlpha(Color.BLACK, 0.4f));
        int size = AppUtils.convertToDPI(mContext, CIRCLE_SIZE_DP);
        circle.setSize(size, size);

        Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), resourceId, mContext.getTheme());
        if (icon == null) {
            throw new android.content.res.Resources.NotFoundException("Drawable " + resourceId);
        }
        icon = icon.mutate();
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        LayerDrawable layers = new LayerDrawable(new Drawable[]{circle, icon});
        int inset = AppUtils.convertToDPI(mContext, ICON_INSET_DP);
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }
}
