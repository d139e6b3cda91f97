/*
 * A root layout that picks its background from the DefaultSettings appearance at construction. It
 * uses a GradientBackground for radial-gradient mode, a Picasso-loaded image for image mode, and
 * the theme background color otherwise. Image loads finish later through mTarget, which installs
 * the bitmap as the background.
 */
package com.ixlelio.gntutils.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Relative layout widget with help of gradient background and background image.
 */
public class GNTRootRelativeLayout extends RelativeLayout {
    private static final String TAG = GNTRootRelativeLayout.class.getName();
    public GNTRootRelativeLayout(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI(context);
        }
    }

    public GNTRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(context);
        }
    }

    public GNTRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI(context);
        }
    }

    private void updateUI(Context context) {
        if(context != null){
            // getInstance's result is used without a check, so settings must exist before this
            // view is inflated.
            DefaultSettings.Appearance appearance = DefaultSettings.getInstance().getSettings().getStyle().getAppearance();
            if(appearance.getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT)) {
                // The context is cast straight to Activity. A wrapping context such as a
                // ContextThemeWrapper throws ClassCastException here.
                setBackground(new GradientBackground((Activity) getContext()));
            } else if(appearance.getBackgroundMode().equals(DefaultSettings.BackgroundMode.IMAGE)) {
                String imageUrl = appearance.getBackgroundImage();
                boolean blurMode = appearance.isBlurMode();
                // An empty URL loads the bundled background_image drawable instead; a null URL
                // throws here.
                if(!imageUrl.isEmpty()) {
                    if(blurMode) {
                        // Blurred images go through BlurTransformation with radius 20 and sampling
                        // 2 before reaching the target.
                        Picasso.get().load(imageUrl).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 20, 2)).into(mTarget);
                    } else {
                        Picasso.get().load(imageUrl).into(mTarget);
                    }
                }  else {
                    Picasso.get().load(R.drawable.background_image).into(mTarget);
                }

            } else {
                setBackgroundColor(ThemeUtils.getBackgroundColor(getContext()));
            }
        }
    }

    /**
     * Picasso holds targets by weak reference, so this field keeps the callback reachable for as
     * long as the view lives. A local target could be collected before the image arrives.
     */
    Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                try {
                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                    setBackground(background);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            GntLog.error(TAG, "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            GntLog.error(TAG, "onPrepareLoad");
        }
    };
}
